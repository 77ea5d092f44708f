/*
 * Fetches a list of other apps from a remote endpoint in the background, parses the JSON reply
 * into MediaItem objects and caches the list. A result that arrives after reset is dropped. A
 * cached list is delivered again on each start, while a null result leaves the cache empty so the
 * next start fetches again.
 */
package com.quavaza.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.PostbackSender;
import com.quavaza.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsLoader extends AsyncTaskLoader<List<Object>>
{
    private List<Object> apps;

    public MoreAppsLoader(Context context) {
        super(context);
    }

    /**
     * The list is kept even while the loader is stopped, so it is delivered on the next start.
     */
    public void updateApps(List<Object> apps) {

        if (isReset()) {
            // An async query came in while the loader is stopped.
            // We don't need the result.
            return;
        }

        this.apps = apps;

        if (isStarted()) {

            // The loader is currently started - we can immediately
            // deliver its results.
            super.deliverResult(apps);
        }
    }

    @Override
    public void deliverResult(List<Object> apps) {
        updateApps(apps);
    }

    @Override
    public List<Object> loadInBackground()
    {
        return fetchApps();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (apps == null) {
            forceLoad();
        } else
        {
            // If we currently have a result available, deliver it
            // immediately.
            updateApps(apps);
        }
    }

    /**
     * The request carries this app's package name. A reply counts only when "status" is the string
     * "200" and a "data" array is present; otherwise an empty list is returned. Any exception,
     * such as a network failure or malformed JSON, returns null.
     */
    public List<Object> fetchApps() {

        try {

            List<Object> apps = new ArrayList<Object>();
            String url = "http://apps.example/apps/moreapps.php?package=" + getContext().getPackageName();

            String rawResponse = PostbackSender.getResponse (url);

            JSONObject response = new JSONObject (rawResponse);
            String status = response.optString ("status");

            if (status != null && status.equals("200")) {

                if (response.has("data")) {

                    JSONArray data = response.getJSONArray ("data");
                    int arraySize = data.length();

                    int i;
                    for (i=0; i<arraySize; i++) {

                        JSONObject object = data.getJSONObject(i);

                        String packageName = object.optString ("package");
                        String name = object.optString ("name");
                        String description = object.optString ("description");
                        String logo = object.optString ("logo");

                        // Missing fields in an entry arrive here as empty strings through
                        // optString; each entry becomes a MediaItem holding package, name,
                        // description and logo.
                        MediaItem app = new MediaItem (packageName, name, description, logo);
                        apps.add (app);
                    }
                }
            }

            return apps;

        } catch (Exception e) {}

        return null;
    }
}
