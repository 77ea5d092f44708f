package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView: no ad server, so every load ends, on the main
 * thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL). Inflatable from layouts.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub has no check that an ad size and unit id are set, unlike Google Mobile Ads, which
     * then throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** No ad is ever shown, so there is nothing to resume. */
    public void resume() {
    }

    /** No ad is ever shown, so there is nothing to pause. */
    public void pause() {
    }

    /** Drops a pending answer and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
