/*
 * Background IntentService that reports an install to a postback endpoint. It reads a raw referrer
 * and an isReferrer flag from the intent, then collects the Android ID, SIM country, app name and
 * a root check. A referrer carrying a non-empty aff_sub is stored under "affsub" and sent as a
 * transaction postback. Otherwise "ORGANIC" is stored and an organic postback is sent, with
 * utm_source as the medium. Every failure is swallowed, so nothing is retried.
 */
package com.quavaza;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavaza.common.PostbackSender;
import com.quavaza.common.PrefsHelper;
import com.quavaza.common.RootChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class PostbackService extends IntentService {

    public PostbackService(){
        super(PostbackService.class.getName());
    }

    /**
     * Returns an empty string if the lookup throws.
     */
    private String getAndroidId() {
        String deviceId="";
        try {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceId="";
        }
        return deviceId;
    }

    /**
     * Returns an empty string if the telephony service cannot be read.
     */
    private String getSimCountry(){
        String simCountry="";
        try{
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            simCountry=tm.getSimCountryIso();
        }catch (Exception e){
            simCountry="";
        }
        return simCountry;
    }

    /**
     * Splits on '&', skips pairs without '=', splits each pair at its first '=' and URL-decodes
     * both halves. For example, "a=1&b&c=x%3Dy" gives {a=1, c=x=y}, and a repeated key keeps its
     * last value.
     */
    public HashMap<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        HashMap<String, String> parameters = new HashMap<String, String>();
        String[] pairs = query.split("&");

        for (String pair : pairs) {

            int separatorCharIndex = pair.indexOf("=");
            if (separatorCharIndex < 0) {
                continue;
            }
            String key = pair.substring(0, separatorCharIndex);
            String value = pair.substring(separatorCharIndex + 1);

            key = URLDecoder.decode(key, "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");

            parameters.put(key, value);
        }

        return parameters;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String rawReferrer = intent.getStringExtra("rawReferrer");
            boolean isReferrer=intent.getBooleanExtra("isReferrer",false);

            String androidId = getAndroidId();
            String simCountry = getSimCountry();
            String appName = getResources().getString(R.string.app_name);

            // With isReferrer false an empty map is used, so aff_sub is null and the organic
            // branch runs.
            HashMap<String, String> collectedParams = isReferrer ? parseQuery(rawReferrer) : new HashMap<String, String>();
            // The value of utm_source is what is later sent as the medium parameter.
            String utmMedium = collectedParams.get("utm_source");
            String affSub = collectedParams.get("aff_sub");

            // Only a non-empty aff_sub counts as an attributed install.
            if (affSub!=null && !affSub.equalsIgnoreCase("")){
                PrefsHelper.getInstance().putString(this,"affsub",affSub);
                // The aff_sub value is sent as transaction_id, together with device, country, app
                // name and root status.
                String params = "transaction_id=" + affSub + "&device_id=" + androidId + "&country=" + simCountry
                        + "&app_name=" + appName + "&is_rooted=" + RootChecker.isRooted();
                PostbackSender.send("http://postback.example/trk/app_globalpost.php?", params);
            } else {
                String medium;
                if (utmMedium==null)
                    medium="";
                else
                    medium=utmMedium;

                // Overwrites any stored value with "ORGANIC", the same marker MainActivity.onPause
                // writes.
                PrefsHelper.getInstance().putString(this,"affsub","ORGANIC");

                String params="&device_id=" + androidId + "&country=" + simCountry + "&app_name=" + appName
                        + "&is_rooted=" + RootChecker.isRooted()+"&medium="+medium;

                PostbackSender.send("http://postback.example/trk/org_app_globalpost.php",params);
            }
        }catch (Exception exception){
            /* We Ate The Exception! */
        }
    }
}
