/*
 * Destination picker for a file transfer: it browses external storage with FileListFragment and
 * pushes one back-stack entry per opened folder, named with that folder's path. The floating
 * button asks for confirmation, then a FileTransferLoader transfers the selected paths into the
 * folder now shown. currentPath, selectedFiles and deleteAfterMove come from the launching intent
 * and are saved and restored across recreation. onBackStackChanged keeps currentPath and the
 * toolbar title in step with the top entry, and loader progress reaches a StatusDialog through
 * progressHandler.
 */
package com.quavaza;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quavaza.common.AppUtils;
import com.quavaza.common.DialogHelper;
import com.quavaza.common.FileIntents;
import com.quavaza.dialog.NewFolderDialog;
import com.quavaza.dialog.StatusDialog;
import com.quavaza.filelist.FileListFragment;
import com.quavaza.loader.FileTransferLoader;

import java.io.File;
import java.util.ArrayList;

public class SDMoveActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener,
        View.OnClickListener, DialogHelper.DialogListener, NewFolderDialog.NewFolderListener,
        FileListFragment.Callbacks {
    private FragmentManager fragmentManager;
    private String currentPath;
    /**
     * Absolute paths to transfer, taken from the "list" extra; stays null if that extra is absent.
     */
    private ArrayList<String> selectedFiles;
    /**
     * Passed to the loader and, after a successful transfer, chooses the result: true gives
     * RESULT_OK, false gives RESULT_CANCELED.
     */
    private boolean deleteAfterMove = false;
    /**
     * Evaluated once when the class loads. It is both the starting folder and the path used when
     * the back stack is empty.
     */
    public static final String externalStorageRoot = Environment.
            getExternalStorageDirectory().toString();
    private StatusDialog progressDialog;

    /**
     * Registered only between onResume and onPause, so removal of storage ends the screen with
     * RESULT_CANCELED only while it is in the foreground.
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.storage_removed, Toast.LENGTH_LONG).show();
            finishWithResult(false);
        }
    };

    /**
     * isCut only picks the result code; the activity finishes in both branches.
     */
    private void finishWithResult(boolean isCut) {
        if (isCut) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The first list is added without a back-stack entry, so the root folder is what remains once
     * every entry is popped.
     */
    private void showFileBrowser() {
        FileListFragment listFragment = FileListFragment.newInstance(currentPath);
        fragmentManager.beginTransaction().add(R.id.frameLayout, listFragment).commit();
    }

    /**
     * Each opened folder replaces the list and is pushed with its absolute path as the entry name,
     * which onBackStackChanged reads back. For example, opening <root>/Music and then
     * <root>/Music/Rock leaves two entries, and pressing back returns to <root>/Music.
     */
    private void openFolder(File folder) {
        currentPath = folder.getAbsolutePath();
        FileListFragment listFragment = FileListFragment.newInstance(currentPath);
        fragmentManager.beginTransaction().replace(R.id.frameLayout, listFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(currentPath).commit();
    }

    private void registerStorageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // The system sends media broadcasts with the volume's file:// path as data.
        filter.addDataScheme("file");
        registerReceiver(storageReceiver, filter);
    }

    private void unregisterStorageReceiver() {
        unregisterReceiver(storageReceiver);
    }

    /**
     * Bound to the thread that creates the activity. It reads "count" and "total" from each
     * message's bundle and ignores messages that arrive while no dialog exists.
     */
    private final Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            int count = msg.getData().getInt("count");
            int total = msg.getData().getInt("total");
            if (progressDialog != null) {
                progressDialog.updateProgress(count, total);
            }
        }
    };

    private void startMoveTask() {
        // The dialog is built only in onCreateLoader. If initLoader hands back an existing loader
        // with id 10, as after a recreation, no new dialog is shown.
        getSupportLoaderManager().initLoader(10, null, new LoaderManager.LoaderCallbacks<Boolean>() {
            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                progressDialog = new StatusDialog(SDMoveActivity.this, getResources().
                        getString(R.string.moved_files));
                progressDialog.show();
                FileTransferLoader loader = new FileTransferLoader(SDMoveActivity.this,
                        selectedFiles, currentPath, deleteAfterMove);
                loader.setProgressHandler(progressHandler);
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A false result only closes the dialog. The screen stays open so the user can
                // pick another folder or confirm again.
                if (success) {
                    Toast.makeText(SDMoveActivity.this, getResources().getString(R.string.files_moved),
                            Toast.LENGTH_LONG).show();
                    finishWithResult(deleteAfterMove);
                }
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {

            }
        });
    }

    @Override
    public void onBackStackChanged() {
        // The top entry's name is the path pushed by openFolder; with no entries left the browser
        // is back at the root.
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            currentPath = fragmentManager.getBackStackEntryAt(entryCount - 1).getName();
        }
        else {
            currentPath = externalStorageRoot;
        }
        getSupportActionBar().setTitle(currentPath);
    }

    @Override
    public void onPositive(int id, String data) {
        // Id 1 matches the trailing id passed to DialogHelper in onClick.
        if (id == 1) {
            // A finished transfer's loader is dropped, so a retry after a failure runs again into
            // the folder now open.
            getSupportLoaderManager().destroyLoader(10);
            startMoveTask();
        }
    }

    @Override
    public void onNegative(int id, String data) {

    }

    @Override
    public void onNeutral(int id, String data) {

    }

    @Override
    public void onFileSelected(File file) {
        // Folders are browsed in place; any other file is handed to FileIntents.openFile.
        if (file != null) {
            if (file.isDirectory()) {
                openFolder(file);
            }
            else {
                FileIntents.openFile(SDMoveActivity.this, file);
            }
        }
        else {
            Toast.makeText(SDMoveActivity.this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The final 1 is the id that onPositive checks before starting the transfer.
                new DialogHelper(SDMoveActivity.this, -1, R.string.ask_for_move,
                        android.R.string.yes, android.R.string.no, -1, 1);
                break;
        }
    }

    @Override
    public void onFolderNameEntered(boolean selected, String folderName) {
        // Only a confirmed, non-null, non-empty name creates a folder. If makeDirectory reports
        // failure, the current folder stays open.
        if (selected && folderName != null && !folderName.equalsIgnoreCase("")) {
            if (!AppUtils.makeDirectory(currentPath, folderName)) {
                Toast.makeText(SDMoveActivity.this, getResources().
                        getString(R.string.error_creting_folder), Toast.LENGTH_LONG).show();
                return;
            }
            File newFolder = new File(currentPath + "/" + folderName);
            openFolder(newFolder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdmove);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // A fresh start reads the request from the intent; a recreation reads it from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("list")) {
                selectedFiles = (ArrayList<String>)getIntent().getSerializableExtra("list");
            }
            if (getIntent().hasExtra("delete")) {
                deleteAfterMove = getIntent().getBooleanExtra("delete", false);
            }
            currentPath = externalStorageRoot;
            showFileBrowser();
        }
        else {
            // The fragment manager restores the fragments; a transfer still running gets its
            // callbacks back.
            currentPath = savedInstanceState.getString("path");
            selectedFiles = savedInstanceState.getStringArrayList("list");
            deleteAfterMove = savedInstanceState.getBoolean("delete");
            if (getSupportLoaderManager().getLoader(10) != null) {
                startMoveTask();
            }
        }

        setSupportActionBar(toolbar);
        // The title shows the full path of the current folder; onBackStackChanged updates it after
        // navigation.
        getSupportActionBar().setTitle(currentPath);
        fab.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sd_move, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_folder) {
            NewFolderDialog folderDialog = NewFolderDialog.newInstance();
            folderDialog.setListener(this);
            folderDialog.show(getSupportFragmentManager(), "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterStorageReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so each registration is paired with exactly one
        // unregister.
        registerStorageReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "path", "list" and "delete" must match the reads in onCreate's restore branch.
        outState.putString("path", currentPath);
        outState.putStringArrayList("list", selectedFiles);
        outState.putBoolean("delete", deleteAfterMove);
    }
}
