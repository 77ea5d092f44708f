/*
 * Drives MainActivity through Robolectric. Each test lays out packages, permissions, media files
 * or a web server through the base class, builds the activity, and checks the home cards, dialogs,
 * started intents, toasts and tracker hits. Folder stats arrive from a background load, so tests
 * wait on the wallpaper size text before reading any card. Hits are read back from the
 * application's tracker as maps of parameter names to values.
 */
package com.quavaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quavaza.common.WhatsAppPaths;
import com.quavaza.loader.UpdateCheckLoader;
import com.quavaza.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/** The home screen, jobs 1 to 10. */
public class HomeScreenTest extends AppTestBase {

    /**
     * In the order of WhatsAppPaths.mediaDirs, so card i is expected to start a screen with pos i.
     */
    private static final int[] CARDS = {R.id.card1, R.id.card2, R.id.card3, R.id.card4,
            R.id.card5, R.id.card6, R.id.card7, R.id.card8};

    private MainActivity open() {
        // setup runs create, start, postCreate, resume and visible, so each call is a full app
        // start and advances FeedbackDialog's counter, which persists in preferences for the rest
        // of the test.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String sizeText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForStats(Activity activity) {
        // The wallpaper text is empty until stats are shown, so it serves as the sign that the
        // load has been applied.
        waitFor(() -> sizeText(activity, R.id.txtWallpaperSize).length() > 0);
    }

    private static void press(AlertDialog dialog, int which) {
        // The looper is idled after the click so that work the click posted, such as a dismiss or
        // an activity start, has run before the test looks.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // Idled first so that menu changes posted to the main looper are applied before the item
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * pairs alternates key and value, e.g. "&ec", "Banner", "&ea", "Failed". A hit matches when
     * every given key maps to its value; a missing key yields null and no match, and an odd count
     * runs past the array.
     */
    private boolean hasHit(String... pairs) {
        for (Map<String, String> hit : MyApplication.getInstance().getTracker().getSentHits()) {
            boolean all = true;
            for (int i = 0; i < pairs.length; i += 2) {
                all &= pairs[i + 1].equals(hit.get(pairs[i]));
            }
            if (all) return true;
        }
        return false;
    }

    @Test
    public void startsWithTitleAndShowsStatsOfEachFolder() throws IOException {
        installWhatsAppWithStorage();
        String images = WhatsAppPaths.mediaDirs[0];
        // Only a.jpg, Sent/b.jpg and c.jpg are expected to count: 3 files, 6000 bytes, shown as "5
        // KB", so sizes round down to whole KB. .nomedia and the file under .thumbs are left out.
        writeFile(new File(images, "a.jpg"), 3000);
        writeFile(new File(images, "Sent/b.jpg"), 2000);
        writeFile(new File(images, "c.jpg"), 1000);
        writeFile(new File(images, ".nomedia"), 5000);
        writeFile(new File(images, ".thumbs/d.jpg"), 5000);
        writeFile(new File(WhatsAppPaths.mediaDirs[7], "w.jpg"), 3 * 1024 * 1024);

        MainActivity activity = open();
        waitForStats(activity);

        assertEquals(app.getString(R.string.title), activity.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.size_counts, 3, "5 KB"), sizeText(activity, R.id.txtImgSize));
        assertEquals(app.getString(R.string.size_counts, 1, "3 MB"), sizeText(activity, R.id.txtWallpaperSize));
        // An empty folder still gets a text: 0 files and 0 KB.
        assertEquals(app.getString(R.string.size_counts, 0, "0 KB"), sizeText(activity, R.id.txtVidSize));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card1).getVisibility());
    }

    @Test
    public void withoutWhatsAppTheCardsHide() {
        MainActivity activity = open();

        for (int card : CARDS) {
            assertEquals(View.GONE, activity.findViewById(card).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNotInstalled).getVisibility());
    }

    @Test
    public void storagePermissionIsAskedAndAGrantLoadsTheStats() {
        // WhatsApp is installed but storage is not granted, so the cards stay hidden and an
        // explaining dialog comes first.
        installPackage("com.whatsapp");
        MainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.card1).getVisibility());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is expected; the result below is delivered with the same code.
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Robolectric does not answer the request itself, so the grant is set on the shadow
        // application and the result callback is called by hand.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitForStats(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card8).getVisibility());
    }

    @Test
    public void eachCardOpensItsFolderAndAChangeComesBackAndReloads() throws IOException {
        installWhatsAppWithStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitForStats(activity);
        // String resource names, in card order, whose texts each card must pass as the dir extra.
        String[] names = {"images", "videos", "audios", "voice_notes", "profile_photos", "documents",
                "animated_gifs", "wallpaper"};
        Intent opened = null;
        for (int i = 0; i < CARDS.length; i++) {
            activity.findViewById(CARDS[i]).performClick();
            opened = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Cards 4, 5 and 8 (voice notes, profile photos, wallpaper) open DetailNoTabsActivity;
            // the other cards open DetailActivity.
            boolean noTabs = i == 3 || i == 4 || i == 7;
            assertEquals((noTabs ? DetailNoTabsActivity.class : DetailActivity.class).getName(),
                    opened.getComponent().getClassName());
            int id = app.getResources().getIdentifier(names[i], "string", app.getPackageName());
            assertEquals(app.getString(id), opened.getStringExtra("dir"));
            assertEquals(i, opened.getIntExtra("pos", -1));
        }

        // opened holds the wallpaper card's intent from the loop's last round.
        DetailNoTabsActivity detail = Robolectric.buildActivity(DetailNoTabsActivity.class, opened).setup().get();
        // Marking a change makes the detail screen finish with RESULT_OK when Up is pressed.
        detail.refreshAfterChange(true);
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // An interstitial is asked after the change; with no ad server it fails.
        waitFor(() -> hasHit("&ec", "Interstitial", "&ea", "Failed"));

        // The home screen is paused and stopped as if hidden behind the detail screen. A file is
        // then added to the empty wallpaper folder and the result is delivered, so after restart
        // the wallpaper count must go from 0 to 1.
        controller.pause().stop();
        writeFile(new File(WhatsAppPaths.mediaDirs[7], "new.jpg"), 10);
        shadowOf(activity).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        controller.restart().resume();
        waitFor(() -> sizeText(activity, R.id.txtWallpaperSize).startsWith("1"));
    }

    private void writeVersion(File data, int version) throws IOException {
        try (FileWriter out = new FileWriter(data)) {
            // One line of the data file the web server serves, with fields split by "|". Only the
            // second field, the version, differs between tests.
            out.write("com.quavaza|" + version + "|http://apps.example/p.html|This app|d|http://apps.example/l.png\n");
        }
    }

    @Test
    public void aNewerVersionAsksToUpdateAndOpensTheStore() throws IOException {
        installWhatsAppWithStorage();
        File data = File.createTempFile("apps", ".txt");
        writeVersion(data, 2);
        startServer(data);
        MainActivity activity = open();
        // The update check finishes off the main thread, so the test waits until a dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_app),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quavaza",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyANewerVersionCountsAsAnUpdate() throws IOException {
        File data = File.createTempFile("apps", ".txt");
        writeVersion(data, 2);
        startServer(data);
        // Version 2 counts as an update and version 1 does not. A non-JSON answer and a stopped
        // server both give false rather than throwing.
        assertTrue(new UpdateCheckLoader(app).checkForUpdate());
        server.stop();

        writeVersion(data, 1);
        startServer(data);
        assertFalse(new UpdateCheckLoader(app).checkForUpdate());
        server.answer("/apps/checkupdate.php", 200, "not json");
        assertFalse(new UpdateCheckLoader(app).checkForUpdate());
        server.stop();
        assertFalse(new UpdateCheckLoader(app).checkForUpdate());
    }

    @Test
    public void feedbackIsAskedOnTheFifteenthOpenAndFromTheMenu() {
        // Fourteen starts stay below the threshold of fifteen, so no dialog appears until the next
        // start.
        for (int i = 1; i < 15; i++) {
            open();
        }
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog has no neutral button; its negative button is the feedback one and must start
        // a mail with the feedback subject.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // The counter stops at the threshold, so a later start shows no dialog, while the menu
        // item still opens mail.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuSharesTheAppAndOpensMoreAppsAndPrivacyPolicy() {
        MainActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the store link, which ends in the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.quavaza"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_apps));
        assertEquals(MoreAppsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy_policy));
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsStaysUnpaidUnlessOwned() {
        // Only create is run, and the first attempt is expected to get the setup toast. The
        // second, after a full start with no store app installed, gets the error toast.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove_ads));
        assertEquals("Setting up for your purchase, Please try after few seconds.",
                ShadowToast.getTextOfLatestToast());

        activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove_ads));
        assertEquals("Something went wrong while processing. Please try again later.",
                ShadowToast.getTextOfLatestToast());

        installPackage("com.android.vending");
        activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove_ads));
        // The condition is already true, so this only idles the main looper once.
        waitFor(() -> true);
        assertFalse(MyApplication.adsRemoved);
        assertTrue(menuItem(activity, R.id.action_remove_ads).isVisible());

        // With remove_ads recorded as owned, a fresh start must set the flag, hide the banner and
        // hide the menu item.
        IabHelper.setOwnedForTest("remove_ads");
        activity = open();
        waitFor(() -> MyApplication.adsRemoved);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(menuItem(activity, R.id.action_remove_ads).isVisible());
    }

    @Test
    public void failedBannerAndScreenViewReachTheTracker() {
        // The store package is installed so that a banner load is tried. The failure hit is
        // matched on category, action and label, and a Home screen view must also be there.
        installPackage("com.android.vending");
        open();
        waitFor(() -> hasHit("&ec", "Banner", "&ea", "Failed", "&el", "3"));
        assertTrue(hasHit("&t", "screenview", "&cd", "Home"));
    }
}
