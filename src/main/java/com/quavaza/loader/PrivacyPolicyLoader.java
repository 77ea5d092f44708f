package com.quavaza.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.PostbackSender;

import org.json.JSONObject;

/**
 * Fetches the privacy policy text for this package from a web service.
 */
public class PrivacyPolicyLoader extends AsyncTaskLoader<String>
{
    private String policy;

    public PrivacyPolicyLoader (Context context)
    {
        super (context);
    }

    public void updatePolicy (String policy)
    {
        if (isReset ()) {
            // An async query came in while the loader is stopped.
            // We don't need the result.
            return;
        }

        this.policy = policy;

        if (isStarted()) {

            // The loader is currently started - we can immediately
            // deliver its results.

            if (policy != null && !policy.equalsIgnoreCase("")) {
                super.deliverResult (policy);
            }
        }
    }

    @Override
    public void deliverResult (String policy)
    {
        updatePolicy (policy);
    }

    @Override
    public String loadInBackground ()
    {
        return fetchPolicy();
    }

    @Override
    protected void onStartLoading ()
    {
        super.onStartLoading();

        // A failed fetch leaves policy null, so the next start fetches again.
        if (policy == null) {
            // We don't have data yet, so kick off forcing a load
            forceLoad();
        }
        else {
            // If we currently have a result available, deliver it
            // immediately.
            updatePolicy (policy);
        }
    }

    public String fetchPolicy() {

        try {

            String url = "http://apps.example/apps/privacypolicy.php?package=" + getContext ().getPackageName ();

            String rawResponse = PostbackSender.getResponse (url);

            JSONObject response = new JSONObject (rawResponse);
            // optString returns "" when the key is absent, so such a reply is cached as empty text
            // and is not fetched again.
            return response.optString ("privacy_policy");

        } catch (Exception e) {}

        // Any network or parse exception gives null.
        return null;
    }
}
