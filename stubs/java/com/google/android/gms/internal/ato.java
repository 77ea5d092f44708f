package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated Google Mobile Ads settings store: with no server to send settings,
 * every setting has its default.
 */
public final class ato {

    private static final ato instance = new ato();

    public static ato f() {
        return instance;
    }

    public <T> T a(awl<T> setting) {
        return setting.defaultValue;
    }
}
