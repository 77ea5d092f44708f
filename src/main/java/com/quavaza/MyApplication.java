/*
 * Application subclass that exposes itself through a static getter set in onCreate and lazily
 * creates one analytics Tracker. It also holds the process-wide adsRemoved flag and sets Glide's
 * view tag id at startup.
 */
package com.quavaza;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    private static MyApplication instance;

    private Tracker tracker;

    public static boolean adsRemoved = false;

    public static MyApplication getInstance(){
        return instance;
    }

    /**
     * Synchronized so concurrent first callers share one tracker built from R.xml.global_tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_id);
        instance=this;
    }
}
