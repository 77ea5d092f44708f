/*
 * Drives the two detail screens and both viewers under Robolectric. Each test writes 2 KB files
 * under one category's media folder with tree, then opens that category the way the home screen
 * does with open. It then clicks rows or chooses action-mode items, and checks the list, the
 * selection count, started intents, dialogs, toasts and results. open must run first, because
 * item, count, selected, noDataShown, modeBar and action all read the activity and list fields it
 * sets. Dialogs are answered with pressYes, and waitFor(() -> true) follows each action so queued
 * work gets its turn before the asserts.
 */
package com.quavaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavaza.adapter.FileAdapter;
import com.quavaza.adapter.ImageAdapter;
import com.quavaza.common.WhatsAppPaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 11-19: the media lists of the two detail screens, their selection actions, and the viewers. */
public class MediaListsTest extends AppTestBase {

    /**
     * Indexed by the category position pos, as tree indexes WhatsAppPaths.mediaDirs, so the tests
     * rely on index pos naming the same category in both arrays. The entry is sent as the "dir"
     * extra.
     */
    private static final int[] DIRS = {R.string.images, R.string.videos, R.string.audios, R.string.voice_notes,
            R.string.profile_photos, R.string.documents, R.string.animated_gifs, R.string.wallpaper};

    /**
     * Set by open and replaced on every call, so a test that opens a second category reads only
     * the newest screen.
     */
    private AppCompatActivity activity;
    /**
     * Assigned inside open's waitFor condition as a side effect; it stays on the tab open waited
     * for even after the pager moves.
     */
    private RecyclerView list;

    /** Writes the named files, 2 KB each, under category pos's folder. */
    private static File[] tree(int pos, String... names) throws IOException {
        // Files come back in the order of names, so a test can match files[i] to the i-th name.
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // A name may hold a slash, such as "sub/A.txt" or "Sent/s.pdf", which places the file
            // in a subfolder of the category.
            files[i] = writeFile(new File(WhatsAppPaths.mediaDirs[pos], names[i]), 2048);
        }
        return files;
    }

    /** Voice notes, profile photos and wallpaper have no Sent tab. */
    private static int tabs(int pos) {
        // For example, pos 3 gives 1 and opens DetailNoTabsActivity, while pos 0 gives 2 and opens
        // DetailActivity with a pager.
        return pos == 3 || pos == 4 || pos == 7 ? 1 : 2;
    }

    /** Opens category pos as the home screen does and waits for the list of tab 0 (received) or 1 (sent). */
    private void open(int pos, int tab) {
        Class<? extends AppCompatActivity> type = tabs(pos) == 1 ? DetailNoTabsActivity.class : DetailActivity.class;
        Intent intent = new Intent(app, type).putExtra("dir", app.getString(DIRS[pos])).putExtra("pos", pos);
        // setup() runs create, start and resume, so the fragments exist before the pager is moved.
        activity = Robolectric.buildActivity(type, intent).setup().get();
        // Only meaningful for two-tab categories; moving to page 1 makes the sent fragment build
        // its rvMediaSent list.
        if (tab == 1) {
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        }
        // Waits until the wanted list exists and has its adapter, which may come only after the
        // folder has been read.
        waitFor(() -> (list = activity.findViewById(tab == 0 ? R.id.rvMedia : R.id.rvMediaSent)) != null
                && list.getAdapter() != null);
    }

    /** The clickable view of row i: the thumbnail in a grid, the row in a list. */
    private View item(int i) {
        // A fixed 480x800 measure and layout makes the RecyclerView bind view holders. Without it,
        // findViewHolderForAdapterPosition returns null, and only rows that fit in that area can
        // be reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        // Grid rows take clicks on their R.id.img thumbnail, while list rows have no such view and
        // take them on the row itself.
        View image = row.findViewById(R.id.img);
        return image != null ? image : row;
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private int selected() {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The two adapters keep separate selection counts. Any other adapter type would fail this
        // cast.
        return adapter instanceof ImageAdapter ? ((ImageAdapter) adapter).getSelectedCount()
                : ((FileAdapter) adapter).getSelectedCount();
    }

    private boolean noDataShown() {
        // The no-data text is looked up in the list's parent, so each tab checks its own notice.
        return ((View) list.getParent()).findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE;
    }

    /** The action mode's bar, or null when no mode has started. */
    private ActionBarContextView modeBar() {
        return activity.findViewById(R.id.action_mode_bar);
    }

    /** Chooses an item of the action mode's menu, as its button does. */
    private void action(int id) {
        // The mode's menu lives in an ActionMenuView child of the bar; performIdentifierAction
        // fires the item just as tapping it would.
        ViewGroup bar = modeBar();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
            }
        }
        waitFor(() -> true);
    }

    private static Dialog pressYes() {
        // Takes the newest dialog and casts it to the support AlertDialog; it fails if the newest
        // dialog is another kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The dialog is returned so the caller can still read its message after pressing Yes.
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /** The paths of the files a send-multiple intent carries. */
    private static List<String> paths(Intent send) {
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> paths = new ArrayList<>();
        // Each Uri's path is compared with plain file paths, so the shared Uris must carry the
        // file path as their path.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            paths.add(uri.getPath());
        }
        return paths;
    }

    @Test
    public void receivedListsEveryFileButSentSortedByName() throws IOException {
        // Five files, of which only three should be listed: the hidden one and the one under Sent
        // are left out, while the one in the sub folder is kept.
        tree(5, "b.pdf", "sub/A.txt", ".hidden.pdf", "Sent/s.pdf", "C.doc");
        open(5, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(); i++) {
            View row = item(i);
            rows.add(((TextView) row.findViewById(R.id.txtFile)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtSize)).getText());
        }
        // The expected order A, b, C shows the sort ignores case. A 2048-byte file shows as "2
        // KB".
        assertEquals(Arrays.asList("A.txt 2 KB", "b.pdf 2 KB", "C.doc 2 KB"), rows);
        assertFalse(noDataShown());
    }

    @Test
    public void sentListsTheSentFolder() throws IOException {
        // Only the two files under Sent appear in the sent tab, not a.jpg.
        tree(0, "a.jpg", "Sent/s1.jpg", "Sent/s2.jpg");
        open(0, 1);
        assertEquals(2, count());
    }

    @Test
    public void eachCategoryIsAGridOrAListAndAnEmptyFolderShowsNoData() {
        // No files are written, so every tab of all eight categories must show txtNoData.
        for (int pos = 0; pos < 8; pos++) {
            // Positions 2, 3 and 5 use a plain list with FileAdapter; all others use a grid with
            // ImageAdapter.
            boolean grid = pos != 2 && pos != 3 && pos != 5;
            for (int tab = 0; tab < tabs(pos); tab++) {
                open(pos, tab);
                assertEquals(grid, list.getLayoutManager() instanceof GridLayoutManager);
                assertEquals(grid, list.getAdapter() instanceof ImageAdapter);
                assertTrue(noDataShown());
            }
        }
    }

    @Test
    public void openStartsTheViewerOrAnOutsideApp() throws IOException {
        File[] videos = tree(1, "a.mp4", "b.mp4");
        open(1, 0);
        // Clicking row 1 sends the viewer the absolute path of b.mp4 and its row index 1 as "pos".
        item(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(videos[1].getAbsolutePath(), viewer.getStringExtra("path"));
        assertEquals(1, viewer.getIntExtra("pos", -1));

        tree(5, "archive.zip", "report.pdf");
        open(5, 0);
        item(0).performClick();
        // The zip is opened with its own MIME type even with no viewer in the app.
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());
        item(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The PDF goes out as a content Uri from the app's provider, with the space in the folder
        // name encoded as %20, and read permission as the only flag.
        assertEquals("content://com.quavaza.provider/external/WhatsApp/Media/WhatsApp%20Documents/report.pdf",
                view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when nothing
        // resolves an intent, so the click falls to the no_apps_to_handle toast.
        shadowOf(app).checkActivities(true);
        item(0).performClick();
        assertEquals(app.getString(R.string.no_apps_to_handle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectCountsTogglesAndEndsWithTheTab() throws IOException {
        tree(0, "a.jpg", "b.jpg", "c.jpg");
        open(0, 0);
        assertNull(modeBar());
        // A long click starts the action mode, and the bar's title is the selected count.
        item(0).performLongClick();
        assertEquals("1", modeBar().getTitle());
        item(1).performClick();
        assertEquals("2", modeBar().getTitle());
        // A click in the mode toggles the row, so a second click on row 1 drops the count from 2
        // back to 1.
        item(1).performClick();
        assertEquals("1", modeBar().getTitle());
        action(R.id.action_select_all);
        assertEquals("3", modeBar().getTitle());
        // Select all toggles: with all 3 rows already selected it clears the selection.
        action(R.id.action_select_all);
        assertEquals(0, selected());
        action(R.id.action_select_all);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Switching tabs must clear the selection started on tab 0. The list field still points at
        // the tab-0 list, so selected() reads that list.
        pager.setCurrentItem(1);
        waitFor(() -> true);
        assertEquals(0, selected());
        pager.setCurrentItem(0);
        waitFor(() -> true);
        // With no mode running, a click opens the image viewer instead of selecting.
        item(2).performClick();
        assertEquals(ImageViewerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The start-selection menu item enters selection with nothing picked. The next click then
        // selects row 2, and since the viewer intent above was already taken, the null shows
        // nothing new started.
        shadowOf(activity).clickMenuItem(R.id.action_start_selection);
        item(2).performClick();
        assertEquals(1, selected());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deleteRemovesTheFilesAndTellsTheHost() throws IOException {
        File[] files = tree(2, "a.mp3", "b.mp3");
        open(2, 0);
        item(0).performLongClick();
        action(R.id.action_select_all);
        action(R.id.action_delete);
        // Delete asks first with delete_selected; the files are removed only after Yes.
        assertEquals(app.getString(R.string.delete_selected), message(pressYes()));
        waitFor(() -> count() == 0 && noDataShown());
        assertFalse(files[0].exists() || files[1].exists());
        // RESULT_OK tells the host screen the folder changed, and the media scanner is given the
        // whole category folder.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(WhatsAppPaths.mediaDirs[2]));
    }

    @Test
    public void everyActionWithNothingSelectedShowsTheNotice() throws IOException {
        tree(4, "a.jpg");
        open(4, 0);
        // Selection starts with nothing picked, so each of the four actions must show the
        // seect_items notice instead of acting.
        shadowOf(activity).clickMenuItem(R.id.action_start_selection);
        for (int id : new int[] {R.id.action_delete, R.id.action_copy, R.id.action_cut, R.id.action_share}) {
            action(id);
            // pressYes dismisses each notice before the next action is chosen.
            assertEquals(app.getString(R.string.seect_items), message(pressYes()));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, count());
    }

    @Test
    public void aFailedDeleteShowsTheErrorToast() throws IOException {
        File[] files = tree(3, "a.opus");
        open(3, 0);
        item(0).performLongClick();
        action(R.id.action_delete);
        // Denies only FilePermission checks with the "delete" action, so File.delete throws
        // SecurityException while all other permission checks pass.
        SecurityManager denyDelete = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm instanceof FilePermission && perm.getActions().equals("delete")) {
                    throw new SecurityException("denied");
                }
            }
        };
        // Installed after the confirmation is shown and removed in finally, so only the confirmed
        // delete is denied and later tests run without it.
        System.setSecurityManager(denyDelete);
        try {
            pressYes();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(app.getString(R.string.error_while_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(files[0].exists());
        assertEquals(1, count());

        // A delete that returns false, here on an image that became a folder with a file in it.
        ShadowToast.reset();
        File image = tree(0, "a.jpg")[0];
        open(0, 0);
        item(0).performLongClick();
        action(R.id.action_delete);
        // After selection the image is swapped for a non-empty folder of the same name, so
        // File.delete returns false rather than throwing.
        image.delete();
        writeFile(new File(image, "kept.jpg"), 1);
        pressYes();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_while_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count());
    }

    @Test
    public void deleteChangesTheListOnlyOnTheMainThread() throws Exception {
        // Runs once for the list adapter (pos 2) and once for the grid adapter (pos 0).
        for (int pos : new int[] {2, 0}) {
            File[] files = tree(pos, "a", "b");
            open(pos, 0);
            item(0).performLongClick();
            action(R.id.action_select_all);
            action(R.id.action_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs main-looper tasks one at a time only until the ProgressDialog shows, so the
            // background delete runs while the main thread is held still.
            while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Polls for up to 10 seconds for both files to vanish, then sleeps 200 ms more so any
            // off-thread list change would have had time to happen.
            long end = System.currentTimeMillis() + 10000;
            while ((files[0].exists() || files[1].exists()) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
            // Both files are gone, but the rows leave the list only when the main thread runs.
            assertEquals(2, count());
            // Only letting the main looper run removes the two rows.
            waitFor(() -> count() == 0);
        }
    }

    @Test
    public void shareSendsTheSelectedFiles() throws IOException {
        File[] files = tree(6, "a.gif", "b.gif", "c.gif");
        open(6, 0);
        item(0).performLongClick();
        // Rows 0 and 2 are selected, so the share carries a.gif and c.gif in row order.
        item(2).performClick();
        action(R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/gif", send.getType());
        assertEquals(paths(files[0], files[2]), paths(send));
        // Sharing ends the selection.
        assertEquals(0, selected());
    }

    @Test
    public void copyAndCutHandTheFilesToSdMove() throws IOException {
        File[] files = tree(7, "a.jpg", "b.jpg");
        open(7, 0);
        item(1).performLongClick();
        action(R.id.action_copy);
        // Copy starts SDMoveActivity with "list" holding the selected path and "delete" false,
        // without asking for a result.
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDMoveActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(paths(files[1]), copy.getSerializableExtra("list"));
        assertFalse(copy.getBooleanExtra("delete", true));
        assertEquals(0, selected());

        item(0).performLongClick();
        action(R.id.action_cut);
        // Cut sets "delete" true and waits for a result.
        Intent cut = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(paths(files[0]), cut.getSerializableExtra("list"));
        assertTrue(cut.getBooleanExtra("delete", false));
        shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, null);
        // The count drops to 1 on RESULT_OK even though a.jpg is still on disk, so the row goes on
        // the result alone and not on a rescan of the folder.
        assertEquals(1, count());
    }

    @Test
    public void imageViewerShowsSharesAndDeletes() throws IOException {
        File[] images = tree(0, "a.jpg", "b.jpg");
        open(0, 0);
        item(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(images[1].getAbsolutePath(), started.intent.getStringExtra("path"));
        // The viewer is built from the very intent the list started, and the wait lasts until its
        // image has loaded.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, started.intent).setup().get();
        waitFor(() -> ((ImageView) viewer.findViewById(R.id.img)).getDrawable() != null);

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        assertEquals(paths(images[1]), paths(shadowOf(viewer).getNextStartedActivity()));
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // The viewer asks with delete_ask, deletes the file, then finishes with RESULT_OK.
        assertEquals(app.getString(R.string.delete_ask), message(pressYes()));
        assertFalse(images[1].exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Handing the viewer's result back to the list removes the row, leaving 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(1, count());
    }

    @Test
    public void videoViewerPlaysSharesAndDeletes() throws IOException {
        File video = tree(1, "a.mp4")[0];
        // The "pos" value 3 is not a real row; the test only checks that the viewer echoes it in
        // its result.
        Intent intent = new Intent(app, VideoViewerActivity.class).putExtra("path", video.getPath()).putExtra("pos", 3);
        VideoViewerActivity viewer = Robolectric.buildActivity(VideoViewerActivity.class, intent).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
        assertEquals(video.getPath(), videoView.getVideoPath());
        // The viewer sets the video path and starts playback on creation.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        assertEquals(paths(video), paths(shadowOf(viewer).getNextStartedActivity()));
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        pressYes();
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(3, shadowOf(viewer).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void viewersKeepAFileThatCannotBeDeleted() throws IOException {
        for (Class<? extends AppCompatActivity> type : List.of(ImageViewerActivity.class, VideoViewerActivity.class)) {
            // A folder with a file in it: File.delete returns false, even for root.
            File held = tree(0, "held.jpg/inside.jpg")[0].getParentFile();
            Intent intent = new Intent(app, type).putExtra("path", held.getPath()).putExtra("pos", 0);
            AppCompatActivity viewer = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(viewer).clickMenuItem(R.id.action_delete);
            pressYes();
            assertEquals(app.getString(R.string.error_while_delete), ShadowToast.getTextOfLatestToast());
            assertFalse(viewer.isFinishing());
            // On a failed delete the viewer shows the error toast, stays open and leaves the
            // result at RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        }
    }
}
