package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers that keep and log their hits;
 * no network.
 */
public final class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /** The tracker configuration (tracking id) in the XML resource has no use without a network. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
