package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated Google Mobile Ads Runnable that ll posts: hands the frame to its callback.
 */
final class lm implements Runnable {

    private final ld callback;

    lm(ll throttle, ld callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFrame();
    }
}
