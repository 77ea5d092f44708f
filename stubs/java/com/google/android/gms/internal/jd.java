package com.google.android.gms.internal;

import android.util.Log;

/**
 * Stand-in for an obfuscated Google Mobile Ads logger: errors go to android.util.Log.
 */
public final class jd {

    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
