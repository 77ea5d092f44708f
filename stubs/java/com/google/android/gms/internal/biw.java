package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated Google Play services marker annotation; it carries no meaning.
 */
public @interface biw {
}
