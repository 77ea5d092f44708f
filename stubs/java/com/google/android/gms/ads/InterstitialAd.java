package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad server, so every load ends, on the main
 * thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL); the listener set after loadAd still hears it.
 */
public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub needs no ad unit id, unlike Google Mobile Ads, which throws IllegalStateException
     * when it is unset before loadAd.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Nothing ever loads, so there is nothing to show. */
    public void show() {
        Log.w("Ads", "Interstitial " + adUnitId + " not loaded; not shown.");
    }
}
