/*
 * Drives SDMoveActivity, the folder picker that copy and cut hand their files to. start and
 * controller build it from a "list" of absolute source paths and a "delete" flag. list finds the
 * ListFragment in frameLayout, tap clicks a row, newFolder goes through NewFolderDialog, and
 * transfer presses the fab and Yes. The tests browse under externalStorageRoot, make folders, and
 * move or copy files. They also check that a recreated screen still reaches its result and that a
 * media-removed broadcast cancels the screen.
 */
package com.quavaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quavaza.adapter.FileListAdapter;
import com.quavaza.dialog.NewFolderDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 20-22: browsing, new folder and transfer in SDMoveActivity. */
public class MoveFilesTest extends AppTestBase {

    /**
     * Read before each test; every file these tests write lies under this folder.
     */
    private File root;

    @Before
    public void storageRoot() {
        root = new File(SDMoveActivity.externalStorageRoot);
    }

    private SDMoveActivity start(boolean delete, File... sources) {
        return controller(delete, sources).get();
    }

    /**
     * Returns the controller so a test can recreate the screen; setup() has already brought it to
     * resumed.
     */
    private ActivityController<SDMoveActivity> controller(boolean delete, File... sources) {
        ArrayList<String> list = new ArrayList<>();
        for (File file : sources) {
            list.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(app, SDMoveActivity.class).putExtra("list", list).putExtra("delete", delete);
        return Robolectric.buildActivity(SDMoveActivity.class, intent).setup();
    }

    private static ListFragment list(SDMoveActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Waits until the open folder lists exactly these names. */
    private static void waitForNames(SDMoveActivity activity, String... names) {
        // Returns false while the fragment or its adapter is not ready yet. Names are compared in
        // order, so the wait also checks the sort.
        waitFor(() -> {
            ListFragment fragment = list(activity);
            FileListAdapter adapter = fragment == null ? null : (FileListAdapter) fragment.getListAdapter();
            if (adapter == null) return false;
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.add(adapter.getFile(i).getName());
            }
            return shown.equals(Arrays.asList(names));
        });
    }

    private static void tap(SDMoveActivity activity, int position) {
        ListView view = list(activity).getListView();
        // getChildAt(position) is the row only while the first visible row is row 0, which holds
        // for these short lists.
        view.performItemClick(view.getChildAt(position), position, position);
        waitFor(() -> true);
    }

    private static String title(SDMoveActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void browse() throws Exception {
        new File(root, "b").mkdirs();
        new File(root, ".hidden").mkdirs();
        writeFile(new File(root, "Apps/one.txt"), 1);
        writeFile(new File(root, "C.txt"), 1);
        writeFile(new File(root, "a.txt"), 1);
        writeFile(new File(root, ".nomedia"), 1);
        SDMoveActivity activity = start(false);
        // Hidden entries such as .hidden and .nomedia are left out. Folders come before files, and
        // each group is sorted ignoring case: Apps, b, then a.txt, C.txt.
        waitForNames(activity, "Apps", "b", "a.txt", "C.txt");
        assertEquals(root.getPath(), title(activity));

        tap(activity, 0);
        assertEquals(root + "/Apps", title(activity));
        waitForNames(activity, "one.txt");
        // Files written while a folder is open appear without any tap, still sorted: one, three,
        // two.
        writeFile(new File(root, "Apps/two.txt"), 1);
        waitForNames(activity, "one.txt", "two.txt");
        writeFile(new File(root, "Apps/three.txt"), 1);
        waitForNames(activity, "one.txt", "three.txt", "two.txt");

        // Tapping a file opens it with ACTION_VIEW and its MIME type.
        tap(activity, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        // Back leaves the subfolder and restores the root listing and title.
        activity.onBackPressed();
        waitForNames(activity, "Apps", "b", "a.txt", "C.txt");
        assertEquals(root.getPath(), title(activity));
    }

    /** Chooses New folder, types the name and presses the button. */
    private static void newFolder(SDMoveActivity activity, String name, int button) {
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        waitFor(() -> true);
        // The dialog fragment is found by the tag "dialog". The name goes into the first child of
        // R.id.custom.
        NewFolderDialog fragment = (NewFolderDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void newFolderIsMadeAndOpened() {
        SDMoveActivity activity = start(false);
        newFolder(activity, "Saved", DialogInterface.BUTTON_POSITIVE);
        // A created folder is opened at once, as the title shows.
        assertTrue(new File(root, "Saved").isDirectory());
        assertEquals(root + "/Saved", title(activity));
    }

    @Test
    public void newFolderRefused() throws Exception {
        writeFile(new File(root, "Old/x"), 1);
        SDMoveActivity activity = start(false);
        // An empty name, like the negative button, creates nothing and shows no toast.
        newFolder(activity, "", DialogInterface.BUTTON_POSITIVE);
        newFolder(activity, "Kept", DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(new File(root, "Kept").exists());
        // A name that already exists shows the error toast. The title and the empty back stack
        // show that no folder was opened.
        newFolder(activity, "Old", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.error_creting_folder), ShadowToast.getTextOfLatestToast());
        assertEquals(root.getPath(), title(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Presses the transfer button and Yes. */
    private static void transfer(SDMoveActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the newest dialog, the transfer's progress dialog, is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moveIntoOpenFolder() throws Exception {
        File a = writeFile(new File(root, "in/a.jpg"), 10);
        File b = writeFile(new File(root, "in/b.jpg"), 20);
        new File(root, "out").mkdir();
        SDMoveActivity activity = start(true, a, b);
        waitForNames(activity, "in", "out");
        // Row 1 is "out", so the move targets that open folder.
        tap(activity, 1);
        transfer(activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Progress ends at 2 of 2, one step per file, and the lengths 10 and 20 show each file's
        // content arrived intact.
        assertEquals(2, progress.getProgress());
        assertEquals(2, progress.getMax());
        assertEquals(app.getString(R.string.files_moved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(a.exists() || b.exists());
        assertEquals(10, new File(root, "out/a.jpg").length());
        assertEquals(20, new File(root, "out/b.jpg").length());
    }

    @Test
    public void copyKeepsSourcesAndIsNoResult() throws Exception {
        File a = writeFile(new File(root, "in/a.jpg"), 10);
        SDMoveActivity activity = start(false, a);
        // With no folder tapped, the target is root. A copy finishes with RESULT_CANCELED and
        // leaves the source in place.
        transfer(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(a.exists());
        assertEquals(10, new File(root, "a.jpg").length());
    }

    @Test
    public void failureStaysOpenForAnotherFolder() throws Exception {
        File a = writeFile(new File(root, "in/a.jpg"), 10);
        // A folder already named a.jpg inside out blocks the target, so the transfer fails.
        new File(root, "out/a.jpg").mkdirs();
        SDMoveActivity activity = start(true, a);
        waitForNames(activity, "in", "out");
        tap(activity, 1);
        transfer(activity);
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // After a failure the screen stays open; going back to root lets a second transfer
        // succeed.
        activity.onBackPressed();
        transfer(activity);
        assertTrue(activity.isFinishing());
        assertEquals(10, new File(root, "a.jpg").length());
    }

    @Test
    public void aRecreatedScreenKeepsItsFilesAndItsTransfer() throws Exception {
        File a = writeFile(new File(root, "in/a.jpg"), 10);
        // Recreating before the transfer keeps the list and the delete flag from the intent.
        ActivityController<SDMoveActivity> rotated = controller(true, a).recreate();
        transfer(rotated.get());
        assertEquals(Activity.RESULT_OK, shadowOf(rotated.get()).getResultCode());
        assertEquals(10, new File(root, "a.jpg").length());

        // Recreated as soon as the transfer has started: the new screen still gets its result.
        File b = writeFile(new File(root, "in/b.jpg"), 10);
        ActivityController<SDMoveActivity> running = controller(true, b);
        running.get().findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time until loader 10 exists, then recreates
        // mid-transfer; the new screen must still finish with RESULT_OK.
        while (running.get().getSupportLoaderManager().getLoader(10) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        running.recreate();
        waitFor(() -> running.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(running.get()).getResultCode());
        assertFalse(b.exists());
    }

    @Test
    public void removedStorageCancels() {
        SDMoveActivity activity = start(true);
        // Removing the storage at root must finish the screen with RESULT_CANCELED.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(root)));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
