package com.quavaza.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavaza.MyApplication;
import com.quavaza.R;
import com.quavaza.media.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small static helpers shared by the screens: files, network, store links, analytics.
 */
public class AppUtils {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Names of the media categories, in the order of WhatsAppPaths.mediaDirs.
     */
    private static final String[] CATEGORY_NAMES = {"Images", "Videos", "Audio", "Voice Notes",
            "Profile Photos", "Documents", "Animated Gifs", "Wallpaper"};

    /**
     * Copies srcDir/name into destDir under the same name. A move deletes the source only after
     * the whole copy; any failure throws.
     */
    public static void copyFile(String srcDir, String name, String destDir, boolean move) throws IOException {
        File source = new File(srcDir, name);
        File target = new File(destDir, name);
        // Copying a file onto itself would truncate it: there is nothing to do.
        if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (move && !source.delete()) {
            throw new IOException("Could not delete " + source);
        }
    }

    public static String getCategoryName(int pos) {
        return (pos >= 0 && pos < CATEGORY_NAMES.length) ? CATEGORY_NAMES[pos] : "Unknown";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWhatsAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void logCrash(Exception e) {
        Log.e("AppUtils", "Caught exception", e);
    }

    /**
     * Creates the folder path/name; false when it could not be made (or already exists).
     */
    public static boolean makeDirectory(String path, String name) {
        return new File(path, name).mkdir();
    }

    /**
     * Opens this app's page in the store app, or in a browser when no store app is there.
     */
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
        }
    }

    public static void refreshMediaStore(Activity activity) {
        new MediaScanner(activity).scan();
    }

    public static void sendAnalyticsEvent(String category, String action, String label, long value) {
        Tracker tracker = MyApplication.getInstance().getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                .setValue(value).build());
    }

    public static void sendScreenView(String name) {
        Tracker tracker = MyApplication.getInstance().getTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Starts an e-mail with the given subject; a toast when no app can send it.
     */
    public static void sendFeedbackEmail(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_apps_to_handle, Toast.LENGTH_LONG).show();
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 0 when the text is not a number.
     */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
