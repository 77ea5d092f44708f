/*
 * Receives a broadcast carrying a "referrer" string extra and hands that string to PostbackService
 * as "rawReferrer", with "isReferrer" set to true. A broadcast without the extra, or with a null
 * value, starts nothing.
 */
package com.quavaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.hasExtra("referrer")) {

            String rawReferrer = intent.getStringExtra("referrer");

            if(rawReferrer != null) {
                Intent postbackIntent = new Intent(context, PostbackService.class);
                postbackIntent.putExtra("rawReferrer", rawReferrer);
                postbackIntent.putExtra("isReferrer", true);
                // The receiver does no processing of its own; PostbackService gets the raw string
                // through this intent.
                context.startService(postbackIntent);
            }
        }
    }
}
