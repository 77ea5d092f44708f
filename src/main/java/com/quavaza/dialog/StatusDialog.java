package com.quavaza.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress dialog that the user cannot dismiss, for file deletes and transfers.
 */
public class StatusDialog {

    private final ProgressDialog dialog;

    public StatusDialog(Context context, String title) {
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void updateProgress(int count, int total) {
        dialog.setMax(total);
        dialog.setProgress(count);
    }
}
