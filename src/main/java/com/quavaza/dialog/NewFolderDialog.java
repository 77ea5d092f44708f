/*
 * Asks for a folder name in a dialog fragment whose only content is a single-line text box. The
 * caller gets an instance from newInstance and sets a NewFolderListener; both buttons hand their
 * answer to report, which forwards it to that listener.
 */
package com.quavaza.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.quavaza.R;

/**
 * Asks for the name of a new folder; OK reports the text, Cancel reports nothing selected.
 */
public class NewFolderDialog extends DialogFragment {

    public interface NewFolderListener {
        /**
         * selected is true for OK, with the text as typed, which may be empty; for Cancel it is
         * false and folderName is null.
         */
        void onFolderNameEntered(boolean selected, String folderName);
    }

    private NewFolderListener listener;

    public static NewFolderDialog newInstance() {
        return new NewFolderDialog();
    }

    public void setListener(NewFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so that the anonymous OK handler can capture it; the handler reads the text at
        // click time, not when the dialog is built.
        final EditText nameText = new EditText(getActivity());
        nameText.setSingleLine();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_folder)
                .setView(nameText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed untrimmed, and an empty box still reports selected as
                        // true.
                        report(true, nameText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(false, null);
                    }
                })
                .create();
    }

    /**
     * The listener is not kept across recreation; without one the answer is dropped.
     */
    private void report(boolean selected, String folderName) {
        if (listener != null) {
            listener.onFolderNameEntered(selected, folderName);
        }
    }
}
