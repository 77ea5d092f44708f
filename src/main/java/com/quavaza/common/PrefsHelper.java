package com.quavaza.common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings kept in the default shared preferences. Writes commit at once, since the services
 * write from their own threads and may end right after.
 */
public class PrefsHelper {

    private static final PrefsHelper instance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return instance;
    }

    /**
     * "" when the key was never written.
     */
    public String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
