package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated Google Mobile Ads setting: its default value.
 */
public final class awl<T> {

    /** Least time between two posted video frames, in milliseconds. */
    public static final awl<Long> t = new awl<>(250L);

    final T defaultValue;

    private awl(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
