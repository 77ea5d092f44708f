/*
 * Loads the stored "affsub" preference once in the background and delivers it only when it holds a
 * real value.
 */
package com.quavaza.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.PrefsHelper;

public class AffSubLoader extends AsyncTaskLoader<String>
{
    private boolean loaded = false;

    public AffSubLoader (Context context)
    {
        super (context);
    }

    /**
     * Marks the loader as loaded even for null, so a later start does not read the preference
     * again; a null value is never delivered.
     */
    public void setAffSub (String code)
    {
        loaded = true;

        if (code != null) {
            super.deliverResult (code);
        }
    }

    @Override
    public void deliverResult (String code)
    {
        setAffSub (code);
    }

    @Override
    public String loadInBackground ()
    {
        return readAffSub();
    }

    @Override
    protected void onStartLoading ()
    {
        super.onStartLoading();

        if (!loaded) {
            // We don't have data yet, so kick off forcing a load
            forceLoad();
        }
    }

    /**
     * An empty string and "ORGANIC" both count as no value and return null.
     */
    public String readAffSub ()
    {
        final String code = PrefsHelper.getInstance().getString (getContext(), "affsub");
        if (!code.equals ("") && !code.equals ("ORGANIC")) {
            return code;
        }

        return null;
    }
}
