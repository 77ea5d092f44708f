/*
 * Checks the app's network features against the local test server from AppTestBase: the more-apps
 * list and its store link, the privacy page, behaviour on errors and offline, and the install,
 * organic and retention postbacks. Before each test the server answers from apps.txt, and the
 * Android id and SIM country are fixed, so the postback maps can be compared whole. Robolectric
 * only records the services the app starts. The tests therefore pull each started intent and run
 * it through run(), which waits for the service to stop itself before the recorded postbacks are
 * read.
 */
package com.quavaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavaza.common.PrefsHelper;
import com.quavaza.loader.AffSubLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 23-27: the maker's web services, on the stand-in server. */
public class WebServicesJobsTest extends AppTestBase {

    /**
     * Server paths that postbacks are recorded under. DEVICE is written as ANDROID_ID in
     * startServices and comes back as device_id.
     */
    private static final String INSTALL = "/trk/app_globalpost.php", ORGANIC = "/trk/org_app_globalpost.php",
            RETENTION = "/trk/retention_globalpost.php", DEVICE = "dev-1";
    /**
     * The L makes the arithmetic long. In installedDaysAgo, days * DAY as an int would overflow
     * from 25 days on: 25 × 86,400,000 = 2.16e9, which is above 2^31 − 1.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void startServices() throws Exception {
        startServer(new File("stubs/data/apps.txt"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The SIM country "us" is what every postback sends as country.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
    }

    @Test
    public void moreAppsListsServerAppsAndOpensStoreLink() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvMoreApps);
        // The list fills asynchronously, so the test waits for its three rows before reading them.
        waitFor(() -> list.getChildCount() == 3);
        String[] names = {"Pocket Notes", "Bright Torch", "Unit Converter"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
            ImageView icon = list.getChildAt(i).findViewById(R.id.imgAppIcon);
            // Icons arrive after the names, so each row's drawable is waited for separately.
            waitFor(() -> icon.getDrawable() != null);
        }
        // The second row opens the torch app's store page. Its referrer utm_source=Quavaza is
        // URL-encoded, with %3D standing for "=".
        list.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.torch&referrer=utm_source%3DQuavaza",
                store.getDataString());
    }

    @Test
    public void privacyPolicyLoadsServerAddress() {
        // Only create() runs here, so the shadow WebView can be told to fire its page-start and
        // page-finish callbacks before the activity starts loading. Without this, the progress bar
        // would never be hidden.
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).create();
        WebView webView = controller.get().findViewById(R.id.webView);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume();
        View progress = controller.get().findViewById(R.id.progressBar);
        // Right after resume, the address is still on its way, so the progress bar shows.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("http://apps.example/policy/quavaza.html", shadowOf(webView).getLastLoadedUrl());
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** A server error or bad JSON shows no list and loads no page; no network shows the snackbar, no loader. */
    @Test
    public void webScreensOnErrors() throws Exception {
        // This overrides the route from apps.txt with malformed JSON for this test only.
        server.answer("/apps/moreapps.php", 200, "{not json");
        MoreAppsActivity apps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // The progress view going away marks the finished load; the adapter must still be unset.
        waitFor(() -> apps.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertNull(((RecyclerView) apps.findViewById(R.id.rvMoreApps)).getAdapter());

        server.answer("/apps/privacypolicy.php", 500, "");
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The policy screen's loader has id 1. Once its task is gone, no WebViewClient means no
        // page load was ever begun.
        waitForLoad(policy, 1);
        WebView webView = policy.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getWebViewClient());

        // A null active network makes both screens see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends AppCompatActivity> screen : List.of(MoreAppsActivity.class, PrivacyPolicyActivity.class)) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
            assertEquals(app.getString(R.string.no_internet),
                    ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            // Ids 4 and 1 are the two screens' loaders. Offline, neither loader is ever created.
            assertNull(activity.getSupportLoaderManager().getLoader(screen == MoreAppsActivity.class ? 4 : 1));
        }
    }

    @Test
    public void installReferrerPostsInstallOrOrganic() throws Exception {
        // With aff_sub present, the install postback carries it as transaction_id, and the code is
        // stored as affsub.
        referrer("utm_source=google&aff_sub=tx42");
        assertEquals(Map.of("transaction_id", "tx42", "device_id", DEVICE, "country", "us", "app_name", "Quavaza",
                "is_rooted", "false"), server.postbacks(INSTALL).get(0));
        assertEquals("tx42", affSub());

        // Without aff_sub, the organic postback carries utm_source as medium and affsub becomes
        // ORGANIC. Postbacks accumulate within a test, so the install count staying at 1 shows
        // that no second install postback went out.
        referrer("utm_source=google");
        assertEquals(Map.of("device_id", DEVICE, "country", "us", "app_name", "Quavaza", "is_rooted", "false",
                "medium", "google"), server.postbacks(ORGANIC).get(0));
        assertEquals("ORGANIC", affSub());
        assertEquals(1, server.postbacks(INSTALL).size());
    }

    @Test
    public void pausingHomeScreenSendsOrganicPostbackOnce() throws Exception {
        // Two pauses must still give one organic postback. Its medium is empty because there was
        // no referrer.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume().pause();
        runStartedServices();
        assertEquals(1, server.postbacks(ORGANIC).size());
        assertEquals("", server.postbacks(ORGANIC).get(0).get("medium"));
        assertEquals("ORGANIC", affSub());
    }

    @Test
    public void homeScreenWithAffSubSendsRetentionPostback() throws Exception {
        // A stored code plus an install 7 days ago must give days_diff 7.
        PrefsHelper.getInstance().putString(app, "affsub", "tx42");
        installedDaysAgo(7);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen starts the service asynchronously, so the test waits for its intent
        // before running it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedServices();
        Map<String, String> postback = server.postbacks(RETENTION).get(0);
        assertEquals("tx42", postback.get("transaction_id"));
        assertEquals(DEVICE, postback.get("device_id"));
        assertEquals("7", postback.get("days_diff"));
    }

    /** Only a stored code counts, and only the listed days after install are reported. */
    @Test
    public void retentionRules() throws Exception {
        // Both an unset code and the ORGANIC marker read as null.
        AffSubLoader loader = new AffSubLoader(app);
        assertNull(loader.readAffSub());
        PrefsHelper.getInstance().putString(app, "affsub", "ORGANIC");
        assertNull(loader.readAffSub());

        List<String> days = new ArrayList<>();
        // Runs the service once for each day count from 0 to 31. Only days 1, 2, 3, 4, 7, 10, 15
        // and 30 post; for example, 0, 5 and 31 send nothing. Ascending n keeps the recorded order
        // comparable.
        for (int n = 0; n <= 31; n++) {
            installedDaysAgo(n);
            run(new Intent(app, RetentionService.class).putExtra("affSub", "tx42"));
        }
        for (Map<String, String> postback : server.postbacks(RETENTION)) {
            days.add(postback.get("days_diff"));
        }
        assertEquals(List.of("1", "2", "3", "4", "7", "10", "15", "30"), days);
    }

    private String affSub() {
        return PrefsHelper.getInstance().getString(app, "affsub");
    }

    private void installedDaysAgo(int days) {
        // The package info is edited in place. The extra DAY / 24 puts the install one hour past n
        // whole days, away from a day boundary; for example, n = 7 gives 7 days and 1 hour before
        // now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * DAY - DAY / 24;
    }

    /** Sends the referrer broadcast as the store does, then runs the services it started. */
    private void referrer(String referrer) throws Exception {
        // This is the store's install-referrer action. setPackage limits delivery to this app's
        // own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedServices();
    }

    private void runStartedServices() throws Exception {
        // getNextStartedService removes each intent it returns. Reading until null also runs any
        // service that an earlier one started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            run(intent);
        }
    }

    /** Runs an IntentService as Android does: a start command, handled on its worker thread until it stops. */
    private static void run(Intent intent) throws Exception {
        // The intent must name an explicit component: a missing one gives NullPointerException,
        // and an unknown class gives ClassNotFoundException.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Creates the service, then delivers one start with flags 0 and startId 1. The
        // IntentService handles it on its worker thread and stops itself when done.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Waits until the loader has no load running (AsyncTaskLoader drops its task once the result is handed on). */
    private static void waitForLoad(AppCompatActivity activity, int id) throws Exception {
        Loader<?> loader = activity.getSupportLoaderManager().getLoader(id);
        // Reads the support library's private mTask field. NoSuchFieldException follows if that
        // field is absent.
        Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
        task.setAccessible(true);
        waitFor(() -> {
            try {
                return task.get(loader) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
