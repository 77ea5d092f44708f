/*
 * Builds and immediately shows an AlertDialog from string resource ids, and forwards button clicks
 * to a DialogListener along with a caller-chosen request code. A resource id of -1 leaves out that
 * title, message or button. Each constructor stores its arguments and calls buildDialog last,
 * because the click handlers read those fields when a button is clicked. The listener receives the
 * request code and the message text, so one listener can serve several dialogs.
 */
package com.quavaza.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

    /**
     * The dialog built and shown by buildDialog; nothing else in this class reads it after that.
     */
    private AlertDialog dialog;
    private Context context;
    private DialogListener listener;
    private int requestCode;
    private int titleRes;
    private int messageRes;
    private int positiveRes;
    private int negativeRes;
    private int neutralRes;

    public DialogHelper (Context context, int titleRes, int messageRes, int positiveRes, int negativeRes, int neutralRes, int requestCode) {

        this.context = context;
        this.requestCode = requestCode;
        // This constructor requires the context to implement DialogListener; any other Context
        // fails this cast with a ClassCastException.
        this.listener = (DialogListener) context;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
        this.neutralRes = neutralRes;

        buildDialog();
    }

    public DialogHelper (Context context, int titleRes, int messageRes, int positiveRes, int negativeRes, int neutralRes, int requestCode, DialogListener listener) {

        this.context = context;
        this.requestCode = requestCode;
        // A null listener is accepted; the buttons then just close the dialog without any
        // callback.
        this.listener = listener;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
        this.neutralRes = neutralRes;

        buildDialog();
    }

    /**
     * Title and message are resolved to text here, while button labels are passed as resource ids
     * for the builder to resolve. Each click handler looks up messageRes again when clicked and
     * hands that text to the listener.
     */
    private void buildDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder (context);

        if (titleRes != -1) {
            builder.setTitle (context.getResources().getString (titleRes));
        }

        if (messageRes != -1) {
            builder.setMessage (context.getResources().getString (messageRes));
        }

        if (positiveRes != -1) {

            builder.setPositiveButton (positiveRes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    if (listener != null) {
                        listener.onPositive(requestCode, context.getResources().getString (messageRes));
                    }
                }
            });
        }

        if (negativeRes != -1) {

            builder.setNegativeButton (negativeRes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    if (listener != null) {
                        listener.onNegative (requestCode, context.getResources().getString (messageRes));
                    }
                }
            });
        }

        if (neutralRes != -1) {

            builder.setNeutralButton (neutralRes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    if (listener != null) {
                        listener.onNeutral (requestCode, context.getResources().getString (messageRes));
                    }
                }
            });
        }

        dialog = builder.create ();
        dialog.show();
    }

    /**
     * One callback per button, each given the request code passed to the constructor and the
     * dialog's message text.
     */
    public interface  DialogListener {

        public void onPositive (int requestCode, String message);
        public void onNegative (int requestCode, String message);
        public void onNeutral (int requestCode, String message);
    }
}
