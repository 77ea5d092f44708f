package com.quavaza.common;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad request every banner and interstitial loads.
 */
public class AdConfig {

    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
