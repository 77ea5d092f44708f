/*
 * Lists the files in the "Sent" subfolder of one media directory and lets the user open them or
 * act on several at once. The index mediaType comes from the fragment arguments and picks the
 * folder in WhatsAppPaths.mediaDirs, the adapter (a FileAdapter list for types 5, 2 and 3, an
 * ImageAdapter grid otherwise) and the viewer started on a tap. Files load off the main thread
 * through a loader and reach showFiles in onLoadFinished. The actionMode field holds the shared
 * selection state: while it is non-null, taps toggle selection instead of opening files, and copy,
 * cut, delete, share and select-all act on the selection of whichever adapter is attached. Results
 * from the viewers (request 111) remove the item at the returned position, and a finished cut
 * (request 222) removes the selected items.
 */
package com.quavaza.filelist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavaza.DetailActivity;
import com.quavaza.DetailNoTabsActivity;
import com.quavaza.ImageViewerActivity;
import com.quavaza.R;
import com.quavaza.SDMoveActivity;
import com.quavaza.VideoViewerActivity;
import com.quavaza.adapter.FileAdapter;
import com.quavaza.adapter.ImageAdapter;
import com.quavaza.common.AppUtils;
import com.quavaza.common.DialogHelper;
import com.quavaza.common.FileIntents;
import com.quavaza.common.FileItemListener;
import com.quavaza.common.SpaceItemDecoration;
import com.quavaza.common.WhatsAppPaths;
import com.quavaza.loader.FileListLoader;

import java.io.File;
import java.util.List;

/**
 * Acts as the contextual action bar callback, the receiver of DialogHelper button presses and the
 * item listener of both adapters, so every click path comes back into this class.
 */
public class SentMediaFragment extends Fragment implements ActionMode.Callback,
        DialogHelper.DialogListener, FileItemListener {

    /**
     * Argument key under which newInstance stores the media type for onCreate to read.
     */
    private static final String ARG_MEDIA_TYPE = "param1";

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Non-null only while the contextual selection mode is open. It is set in startActionMode and
     * onItemSelected and cleared in onDestroyActionMode; onItemClick uses it to choose between
     * opening a file and toggling its selection.
     */
    private ActionMode actionMode;

    /**
     * Stays 0 when the fragment has no arguments, because onCreate only assigns it from the
     * bundle.
     */
    private int mediaType;

    private FileListLoader fileLoader;

    public SentMediaFragment() {
        // Required empty public constructor
    }

    /**
     * mediaType indexes WhatsAppPaths.mediaDirs, so it must be a valid index. It is kept in the
     * arguments so a re-created fragment reads the same value in onCreate.
     */
    public static SentMediaFragment newInstance(int mediaType) {
        SentMediaFragment fragment = new SentMediaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MEDIA_TYPE, mediaType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here because loadFiles needs
        // getActivity().getSupportLoaderManager(), reads mediaType set in onCreate and shows
        // progressBar found in onViewCreated.
        loadFiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType = getArguments().getInt(ARG_MEDIA_TYPE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvMediaSent);
        emptyView = (TextView) view.findViewById(R.id.txtNoData);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Tinting applies only below Lollipop; any exception is swallowed, so a failure just
        // leaves the bar's default color.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.colorAccent),
                        PorterDuff.Mode.MULTIPLY);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold rvMediaSent, txtNoData and progressBar, or onViewCreated
        // leaves those fields null.
        return inflater.inflate(R.layout.fragment_tab2, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 111:
                    if (data != null) {
                        // A missing "pos" extra gives -1, which refreshItem ignores; any other
                        // value removes the item at that position.
                        refreshItem(data.getIntExtra("pos", -1));
                    }
                    break;
                // 222 is the result of a cut, where SDMoveActivity was started with delete=true.
                // On success the moved items are still selected, so removeSelectedItems drops them from
                // the list.
                case 222:
                    removeSelectedItems();
                    break;
            }
        }
    }

    private void showFiles(List<File> files) {
        // The empty view is only ever made visible here, never hidden, and the recycler still gets
        // an adapter for the empty list.
        if (files.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        recyclerView.setHasFixedSize(true);
        // Types 5, 2 and 3 get a one-column list, and every other type gets a grid of thumbnails.
        if (mediaType == 5 || mediaType == 2 || mediaType == 3) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new SpaceItemDecoration(5));

            FileAdapter adapter = new FileAdapter(getActivity(), files, mediaType, this, mediaType);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            // The grid has 4 columns when R.bool.isTablet is true and 3 otherwise, including when
            // isTablet fails to read the resource.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), isTablet() ? 4 : 3));
            ImageAdapter adapter = new ImageAdapter(getActivity(), files, this, mediaType);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Despite its name, this removes the item at pos from whichever adapter is attached; nothing
     * happens for -1 or when no known adapter is set.
     */
    private void refreshItem(int pos) {
        if (pos != -1) {
            if (currentAdapter() instanceof ImageAdapter) {
                ((ImageAdapter) currentAdapter()).removeAt(pos);
            } else if (currentAdapter() instanceof FileAdapter) {
                ((FileAdapter) currentAdapter()).removeAt(pos);
            }
        }
    }

    /**
     * Toggles pos, then keeps the action mode in step with the count: going from 0 to 1 selected
     * opens the mode, dropping back to 0 finishes it, and otherwise the title shows the count,
     * e.g. selecting a third item sets the title to "3".
     */
    private void updateSelection(int pos) {
        if (currentAdapter() != null) {
            if (currentAdapter() instanceof ImageAdapter) {
                ((ImageAdapter) currentAdapter()).toggleSelection(pos);
                boolean hasCheckedItems = ((ImageAdapter) currentAdapter()).getSelectedCount() > 0;
                if (hasCheckedItems && actionMode == null) {
                    startActionMode();
                } else if (!hasCheckedItems && actionMode != null) {
                    actionMode.finish();
                }
                if (actionMode != null) {
                    actionMode.setTitle(String.valueOf(((ImageAdapter) currentAdapter()).getSelectedCount()));
                }
            } else if (currentAdapter() instanceof FileAdapter) {
                ((FileAdapter) currentAdapter()).toggleSelection(pos);

                // Check if any items are already selected or not
                boolean hasCheckedItems = ((FileAdapter) currentAdapter()).getSelectedCount() > 0;

                if (hasCheckedItems && actionMode == null) {
                    // there are some selected items, start the actionMode
                    startActionMode();
                } else if (!hasCheckedItems && actionMode != null) {
                    // there no selected items, finish the actionMode
                    actionMode.finish();
                }
                if (actionMode != null)
                    actionMode.setTitle(String.valueOf(((FileAdapter) currentAdapter()).getSelectedCount()));
            }
        }
    }

    /**
     * initLoader with id 444 reuses a loader already registered under that id in the activity's
     * LoaderManager, so onCreateLoader runs only the first time and later calls get the existing
     * data delivered again.
     */
    private void loadFiles() {
        try {
            getActivity().getSupportLoaderManager().initLoader(444, null,
                    new LoaderManager.LoaderCallbacks<List<File>>() {

                        @Override
                        public Loader<List<File>> onCreateLoader(int id, Bundle args) {
                            // The progress bar stays visible until onLoadFinished hides it.
                            progressBar.setVisibility(View.VISIBLE);
                            fileLoader = new FileListLoader(getActivity(),
                                    WhatsAppPaths.mediaDirs[mediaType] + "/Sent");
                            return fileLoader;
                        }

                        @Override
                        public void onLoadFinished(Loader<List<File>> loader,
                                                   List<File> fileList) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            // A null list hides the progress bar but attaches no adapter, so the
                            // screen stays blank.
                            if (fileList != null) {
                                showFiles(fileList);
                            }
                        }

                        @Override
                        public void onLoaderReset(Loader<List<File>> loader) {

                        }
                    });
        } catch (Exception e) {
            // Set-up failures are logged instead of crashing; the list then never gets an adapter,
            // and every action that needs one returns early.
            AppUtils.logCrash(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires only when a fragment currently on screen is marked as no longer visible to the
        // user; finishing the mode also clears the selection through onDestroyActionMode.
        if (isVisible() && !isVisibleToUser) {
            if (actionMode != null)
                actionMode.finish();
        }
    }

    /**
     * Returns null before onViewCreated or before showFiles has attached an adapter; callers
     * branch on the adapter's runtime type.
     */
    private RecyclerView.Adapter currentAdapter() {
        if (recyclerView != null)
            return recyclerView.getAdapter();
        return null;
    }

    /**
     * Only DetailActivity and DetailNoTabsActivity hosts are told about the change; any other host
     * gets no notice.
     */
    private void reportChangeToHost() {
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).refreshAfterChange(true);
        } else if (getActivity() instanceof DetailNoTabsActivity) {
            ((DetailNoTabsActivity) getActivity()).refreshAfterChange(true);
        }
    }

    /**
     * Removal must come before finishing the mode, because onDestroyActionMode clears the
     * selection and would leave nothing to remove.
     */
    private void removeSelectedItems() {
        if (currentAdapter() instanceof ImageAdapter) {
            ((ImageAdapter) currentAdapter()).removeSelected();
        } else if (currentAdapter() instanceof FileAdapter) {
            ((FileAdapter) currentAdapter()).removeSelected();
        }
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Falls back to false when the boolean resource cannot be read.
     */
    private boolean isTablet() {
        boolean tablet = false;
        try {
            tablet = getResources().getBoolean(R.bool.isTablet);
        } catch (Exception e) {

        }
        return tablet;
    }

    /**
     * The refresh callback only shows the empty view; it does not reload the files.
     */
    @Override
    public void onRefresh() {
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(int position, File file) {
        // Ignored while a mode is already open; otherwise it opens the mode and toggles this item,
        // so updateSelection sees a mode already set and only sets the title to "1".
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(SentMediaFragment.this);
            updateSelection(position);
        }
    }

    @Override
    public void onPositive(int requestCode, String tag) {
        // Request code 1 is the delete confirmation built in onActionItemClicked; the 222 "select
        // items" notice has only an OK button and leads to no action here. The host is notified
        // before the adapter deletes the selected files.
        if (requestCode == 1) {
            if (currentAdapter() != null) {
                reportChangeToHost();
                if (currentAdapter() instanceof ImageAdapter) {
                    ((ImageAdapter) currentAdapter()).deleteSelected();
                } else if (currentAdapter() instanceof FileAdapter) {
                    ((FileAdapter) currentAdapter()).deleteSelected();
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, File file) {
        // Outside selection mode a tap opens the file: types 0, 4 and 7 use the image viewer, type
        // 1 the video viewer, and every other type goes to FileIntents.openFile, which is started
        // without waiting for a result.
        if (actionMode == null) {
            switch (mediaType) {
                case 0:
                case 4:
                case 7:
                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    intent.putExtra("path", file.getAbsolutePath());
                    // The position goes out with the path so that a 111 result can send it back
                    // under "pos" and remove that item.
                    intent.putExtra("pos", position);
                    startActivityForResult(intent, 111);
                    break;
                case 1:
                    Intent videoIntent = new Intent(getActivity(), VideoViewerActivity.class);
                    videoIntent.putExtra("path", file.getAbsolutePath());
                    videoIntent.putExtra("pos", position);
                    startActivityForResult(videoIntent, 111);
                    break;
                default:
                    FileIntents.openFile(getActivity(), file);
                    break;
            }
        } else {
            updateSelection(position);
        }
    }

    /**
     * Does nothing if a mode is already open, so repeated calls never stack modes.
     */
    public void startActionMode() {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(SentMediaFragment.this);
        }
    }

    @Override
    public void onNegative(int requestCode, String tag) {

    }

    @Override
    public void onNeutral(int requestCode, String tag) {

    }

    /**
     * Lets outside callers close selection mode, which also clears the selection.
     */
    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        // menu_detail_selection supplies the item ids that onActionItemClicked handles.
        inflater.inflate(R.menu.menu_detail_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false means the menu is never changed after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Each action first checks for an adapter and, with nothing selected, shows the "select
        // items" notice (request 222, OK only) instead of acting. Copy and share end the mode at
        // once, delete waits for the confirmation handled in onPositive, and cut keeps the mode
        // open for its result.
        switch (menuItem.getItemId()) {
            case R.id.action_copy:
                if (currentAdapter() == null) return true;
                if (currentAdapter() instanceof ImageAdapter) {
                    if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    } else {
                        Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                        intent.putExtra("list", ((ImageAdapter) currentAdapter()).getSelectedPaths());
                        intent.putExtra("delete", false);
                        // Copy starts without a request code, so no result comes back and the list
                        // is left as it is, matching delete=false.
                        startActivity(intent);
                        if (actionMode != null)
                            actionMode.finish();
                    }
                } else if (currentAdapter() instanceof FileAdapter) {
                    if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    } else {
                        Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                        intent.putExtra("list", ((FileAdapter) currentAdapter()).getSelectedPaths());
                        intent.putExtra("delete", false);
                        startActivity(intent);
                        if (actionMode != null)
                            actionMode.finish();
                    }
                }
                return true;
            // The selection is kept while the confirmation dialog is open; onPositive deletes it
            // on "yes", and "no" does nothing through the empty onNegative.
            case R.id.action_delete:
                if (currentAdapter() == null) return true;
                if (currentAdapter() instanceof ImageAdapter) {
                    if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0)
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    else
                        new DialogHelper(getActivity(), -1, R.string.delete_selected, android.R.string.yes, android.R.string.no,
                                -1, 1, this);
                } else if (currentAdapter() instanceof FileAdapter) {
                    if (((FileAdapter) currentAdapter()).getSelectedCount() == 0)
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    else
                        new DialogHelper(getActivity(), -1, R.string.delete_selected, android.R.string.yes, android.R.string.no,
                                -1, 1, this);
                }
                return true;
            case R.id.action_share:
                if (currentAdapter() == null) return true;
                if (currentAdapter() instanceof ImageAdapter) {
                    if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    } else {
                        // Sharing hands the selected URIs to FileIntents and closes the mode,
                        // which clears the selection.
                        FileIntents.shareFiles(getActivity(), ((ImageAdapter) currentAdapter()).getSelectedUris());
                        if (actionMode != null)
                            actionMode.finish();
                    }
                } else if (currentAdapter() instanceof FileAdapter) {
                    if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    } else {
                        FileIntents.shareFiles(getActivity(), ((FileAdapter) currentAdapter()).getSelectedUris());
                        if (actionMode != null)
                            actionMode.finish();
                    }
                }
                return true;
            // Select-all leaves the mode open and refreshes the title with the new count.
            case R.id.action_select_all:
                if (currentAdapter() == null) return true;
                if (currentAdapter() instanceof ImageAdapter) {
                    ((ImageAdapter) currentAdapter()).toggleSelectAll();
                    if (actionMode != null)
                        actionMode.setTitle(String.valueOf(((ImageAdapter) currentAdapter()).getSelectedCount()));
                } else if (currentAdapter() instanceof FileAdapter) {
                    ((FileAdapter) currentAdapter()).toggleSelectAll();
                    if (actionMode != null)
                        actionMode.setTitle(String.valueOf(((FileAdapter) currentAdapter()).getSelectedCount()));
                }
                return true;
            case R.id.action_cut:
                if (currentAdapter() == null) return true;
                if (currentAdapter() instanceof ImageAdapter) {
                    if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    } else {
                        // Cut leaves the mode open so the selection is still intact when result
                        // 222 arrives and removeSelectedItems removes those items.
                        Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                        intent.putExtra("list", ((ImageAdapter) currentAdapter()).getSelectedPaths());
                        intent.putExtra("delete", true);
                        // Request 222 is the one onActivityResult answers by removing the
                        // still-selected items.
                        startActivityForResult(intent, 222);
                    }
                } else if (currentAdapter() instanceof FileAdapter) {
                    if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                        new DialogHelper(getActivity(), -1, R.string.seect_items, android.R.string.ok, -1, -1,
                                222, this);
                    } else {
                        Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                        intent.putExtra("list", ((FileAdapter) currentAdapter()).getSelectedPaths());
                        intent.putExtra("delete", true);
                        startActivityForResult(intent, 222);
                    }
                }
                return true;
        }
        // Returning false for unknown ids leaves the click unconsumed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Every way the mode ends passes through here. Clearing the field lets the next selection
        // open a fresh mode, and clearing the adapter's selection keeps the checked items from
        // carrying over into it.
        this.actionMode = null;
        if (currentAdapter() != null) {
            if (currentAdapter() instanceof ImageAdapter)
                ((ImageAdapter) currentAdapter()).clearSelection();
            else if (currentAdapter() instanceof FileAdapter)
                ((FileAdapter) currentAdapter()).clearSelection();
        }
    }

}
