package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated Google Mobile Ads frame callback: told on the main thread that a frame is ready.
 */
public interface ld {

    void onFrame();
}
