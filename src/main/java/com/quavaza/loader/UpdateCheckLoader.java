/*
 * Checks once in the background whether the server reports a version newer than the installed
 * versionCode, and delivers a result only when that is true. Any failure counts as no update.
 */
package com.quavaza.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.AppUtils;
import com.quavaza.common.PostbackSender;

import org.json.JSONObject;

public class UpdateCheckLoader extends AsyncTaskLoader<Boolean>
{
    /**
     * Set by the first result, true or false, so later starts do not check again.
     */
    private boolean checked = false;

    public UpdateCheckLoader (Context context)
    {
        super (context);
    }

    public void publishUpdate (Boolean result) {

        checked = true;

        // A false result is dropped, so callers hear only about available updates.
        if (result) {
            super.deliverResult (result);
        }
    }

    @Override
    public void deliverResult (Boolean result)
    {
        publishUpdate (result);
    }

    @Override
    public Boolean loadInBackground ()
    {
        return checkForUpdate();
    }

    @Override
    protected void onStartLoading ()
    {
        super.onStartLoading();

        if (!checked) {
            // We don't have data yet, so kick off forcing a load
            forceLoad();
        }
    }

    public Boolean checkForUpdate() {

        try {

            Double currentVersion = 0.000;
            Double latestVersion = 0.000;

            PackageInfo pInfo = getContext ().getPackageManager ().getPackageInfo (getContext ().getPackageName (), 0);
            currentVersion = (double) pInfo.versionCode;
            String serverVersion = null;

            String url = "http://apps.example/apps/checkupdate.php?package=" + getContext ().getPackageName ();

            String rawResponse = PostbackSender.getResponse (url);

            if (rawResponse == null) {
                return false;
            }

            JSONObject response = new JSONObject (rawResponse);
            String status = response.optString ("status");

            if (status != null && status.equals("200")) {

                if (response.has ("data")) {
                    JSONObject data = response.getJSONObject ("data");
                    serverVersion = data.optString ("version");
                }
            }

            if (serverVersion == null) {
                return false;
            }

            latestVersion = AppUtils.toDouble (serverVersion);
            return (latestVersion > currentVersion);

        } catch (Exception e) {
            return false;
        }
    }
}
