package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for an obfuscated Google Play services package-info wrapper: asks the PackageManager.
 */
public final class ss {

    private final Context context;

    private ss(Context context) {
        this.context = context;
    }

    public static ss a(Context context) {
        return new ss(context);
    }

    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
