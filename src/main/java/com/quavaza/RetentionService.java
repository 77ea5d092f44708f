/*
 * Background worker that, for each handled intent, works out the whole days since the app was
 * first installed. Only on listed days does it post a parameter string through PostbackSender: the
 * affSub extra, the Android ID, install and current dates, the day count and the app name. Any
 * exception is swallowed, so a failure sends nothing and reports nothing.
 */
package com.quavaza;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.quavaza.common.PostbackSender;

import java.util.Calendar;
import java.util.Locale;

public class RetentionService extends IntentService {
    public RetentionService() {
        super(RetentionService.class.getName());
    }

    /**
     * Integer division truncates, so an install 36 hours ago gives 129600000 / 86400000 = 1 day.
     * An unknown install time of -1 yields 0, which is not a reporting day.
     */
    private int daysSinceInstall(long installDate) {
        int daysDiff = 0;
        try {
            if (installDate != -1) {
                long currentTime = System.currentTimeMillis();
                daysDiff = (int) (((currentTime - installDate) / (24 * 60 * 60 * 1000)));
            }
        } catch (Exception e) {}
        return daysDiff;
    }

    /**
     * Returns -1 if the package lookup throws; daysSinceInstall treats -1 as unknown.
     */
    private long getInstallTime() {
        long installTime = -1;
        try {
            PackageManager packageManager= this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            installTime= packageInfo.firstInstallTime;
        } catch (Exception e) {}
        return installTime;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Formats with an English-locale calendar as yyyy-MM-dd. If that throws, it falls back to the
     * millisecond count as text.
     */
    private String formatDate(long time) {
        String dateStr;
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(time);
            dateStr = DateFormat.format("yyyy-MM-dd", cal).toString();
        } catch (Exception e) {
            dateStr = System.currentTimeMillis() + "";
        }
        return dateStr;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            long installTime = getInstallTime();
            int daysDiff = daysSinceInstall(installTime);
            // Retention is only reported on these days after install
            if ((daysDiff == 1) || (daysDiff == 2) || (daysDiff == 3) || (daysDiff == 4) || (daysDiff == 7) ||
                    (daysDiff == 10) || (daysDiff == 15) || (daysDiff == 30)) {
                String postUrl = "http://retention.example/trk/retention_globalpost.php?";
                String affId = intent.getStringExtra("affSub");
                // Parameters are joined as key=value pairs separated by &. Both install_date and
                // active_date use formatDate's yyyy-MM-dd form.
                String postParameters = "transaction_id=" + affId + "&device_id=" + getAndroidId(this) +
                        "&install_date=" + formatDate(installTime) + "&active_date=" + formatDate(System.currentTimeMillis()) +
                        "&days_diff=" + daysDiff + "&app_name=" + getResources().getString(R.string.app_name);
                PostbackSender.send(postUrl, postParameters);
            }
        } catch (Exception e) {}
    }
}
