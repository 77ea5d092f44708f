package com.google.android.gms.ads;

/**
 * Stand-in for an obfuscated Google Mobile Ads type: the listener type that ads.mediation.f keeps.
 */
public interface i {
}
