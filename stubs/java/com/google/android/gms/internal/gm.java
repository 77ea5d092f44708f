package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an obfuscated Google Mobile Ads holder of the main-thread Handler.
 */
public final class gm {

    public static final Handler a = new Handler(Looper.getMainLooper());
}
