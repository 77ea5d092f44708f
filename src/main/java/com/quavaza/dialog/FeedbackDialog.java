package com.quavaza.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.quavaza.R;

/**
 * Counts the calls to show (one per app start) and asks for feedback once, when the count
 * reaches the threshold. Every button goes to the listener with its BUTTON_* value.
 */
public class FeedbackDialog {

    private static final String KEY_OPENS = "feedback_opens";

    private final Context context;
    private boolean cancelable = true;
    private int threshold;
    private DialogInterface.OnClickListener listener;

    public FeedbackDialog(Context context) {
        this.context = context;
    }

    public FeedbackDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public FeedbackDialog setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public FeedbackDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Counting stops at the threshold, so the question comes only once ever.
     */
    public void show() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int opens = prefs.getInt(KEY_OPENS, 0);
        if (opens >= threshold) {
            return;
        }
        opens++;
        prefs.edit().putInt(KEY_OPENS, opens).apply();
        if (opens == threshold) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.feedback)
                    .setMessage(R.string.feedback_prompt)
                    .setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(R.string.feedback, listener)
                    .show();
        }
    }
}
