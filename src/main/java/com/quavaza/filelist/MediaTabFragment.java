/*
 * Shows the files of one media directory in a RecyclerView and lets the user open, select, delete,
 * copy, move and share them. The media type from the fragment arguments does three jobs: it picks
 * the directory from the mediaDirs array, it chooses between a grid with ImageAdapter and a list
 * with FileAdapter, and it decides which screen opens a tapped file. Files arrive through a
 * support Loader started in onActivityCreated, after onViewCreated has found the views that the
 * loader callbacks use. Selection state lives in the adapter, and actionMode holds the contextual
 * bar. Each selection action casts to whichever of the two adapters is set. Results from the
 * viewers and the move screen come back through onActivityResult, keyed by request code.
 */
package com.quavaza.filelist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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

public class MediaTabFragment extends Fragment implements  ActionMode.Callback,DialogHelper.DialogListener,FileItemListener {

    /**
     * Request code shared by the image and video viewers. A RESULT_OK that carries a pos extra
     * removes that item from the adapter.
     */
    private static final int IMAGE_VIEW=111;
    /**
     * Request code for the cut flow of the move screen, where a RESULT_OK removes the selected
     * items. The 'select items' notice passes it in the argument slot where the delete dialog
     * passes 1, so onPositive does not act on that notice.
     */
    private static final int CLEAR_DONE=222;

    /**
     * Index into mediaDirs, read from the 'param1' argument in onCreate. It stays 0 when there are
     * no arguments or the key is missing.
     */
    private int mediaType;
    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;


    /**
     * Set when the contextual bar starts and cleared in onDestroyActionMode, so a null value means
     * selection mode is off.
     */
    private ActionMode actionMode;
    private FileListLoader loader;


    /**
     * Stores mediaType under 'param1', which onCreate reads back. Passing it through the arguments
     * bundle lets the value survive when the system recreates the fragment.
     */
    public static MediaTabFragment newInstance(int mediaType) {
        MediaTabFragment fragment = new MediaTabFragment();
        Bundle args = new Bundle();
        args.putInt("param1", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    private void showFiles(List<File> files){

        // An empty list still gets an adapter below, so the empty text shows over an empty grid or
        // list.
        if (files.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        recyclerView.setHasFixedSize(true);

           // Types 2, 3 and 5 are shown as a list, the others as a grid
           if(mediaType != 5 && mediaType != 2 && mediaType != 3){
            // Grid columns are 4 when the isTablet resource is true, and 3 otherwise, including
            // when that resource cannot be read.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), (isTablet() ? 4 : 3)));
            ImageAdapter adapter = new ImageAdapter(getActivity(), files,this,mediaType);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new SpaceItemDecoration(5));

            FileAdapter adapter = new FileAdapter(getActivity(), files,mediaType,this,mediaType);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Removes the entry at index from whichever adapter is set. An index of -1, which arrives when
     * the viewer returns no pos extra, leaves the list unchanged.
     */
    private void refreshItem(int index) {
        if (index != -1) {
            if (currentAdapter()  instanceof ImageAdapter) {
                ((ImageAdapter) currentAdapter()).removeAt(index);
            }else if(currentAdapter()  instanceof FileAdapter){
                ((FileAdapter) currentAdapter()).removeAt(index);
            }
        }
    }


    /**
     * Toggles one position, then keeps the contextual bar in step with the selected count. It
     * starts the bar on the first selected item, finishes it when the count drops to 0, and
     * otherwise shows the count as the title. For example, selecting a third item while two are
     * already selected sets the title to 3.
     */
    private void updateSelection(int position) {

        if (currentAdapter() != null) {

            if (currentAdapter()  instanceof ImageAdapter) {
                ((ImageAdapter) currentAdapter()).toggleSelection(position);

                boolean hasCheckedItems = ((ImageAdapter) currentAdapter()).getSelectedCount() > 0;

                if (hasCheckedItems && actionMode == null)
                    startSelection();
                else if (!hasCheckedItems && actionMode != null)
                    actionMode.finish();
                if (actionMode != null)
                    actionMode.setTitle(String.valueOf(((ImageAdapter) currentAdapter()).getSelectedCount()));
            }else if(currentAdapter()  instanceof FileAdapter){

                ((FileAdapter) currentAdapter()).toggleSelection(position);

                boolean hasCheckedItems = ((FileAdapter) currentAdapter()).getSelectedCount() > 0;

                if (hasCheckedItems && actionMode == null)
                    startSelection();
                else if (!hasCheckedItems && actionMode != null)
                    actionMode.finish();
                if (actionMode != null)
                    actionMode.setTitle(String.valueOf(((FileAdapter) currentAdapter()).getSelectedCount()));
            }
        }

    }

    /**
     * Uses loader id 333 on the host activity's LoaderManager. If a loader with that id already
     * exists, initLoader reuses it, swaps in these callbacks and skips onCreateLoader.
     */
    private void loadFiles(){

        try {
            getActivity().getSupportLoaderManager().initLoader(333, null, new LoaderManager.LoaderCallbacks<List<File>>() {

                @Override
                public Loader<List<File>> onCreateLoader(int id, Bundle args) {

                    // The spinner is shown only when a new loader is built. A reused loader hands
                    // back its data without this step.
                    progressBar.setVisibility(View.VISIBLE);

                    // mediaType indexes mediaDirs directly, so it must be a valid index of that
                    // array.
                    loader = new FileListLoader(getActivity(), WhatsAppPaths.mediaDirs[mediaType]);
                    return loader;
                }

                @Override
                public void onLoaderReset(Loader<List<File>> loader) {

                }

                @Override
                public void onLoadFinished(Loader<List<File>> loader, List<File> files) {
                    // A null file list only hides the spinner. Neither the list nor the empty text
                    // is shown in that case.
                    if(progressBar!=null)
                        progressBar.setVisibility(View.GONE);


                    if (files != null) {
                        showFiles(files);
                    }
                }
            });
        }catch (Exception ex){
            // Any exception while starting the loader, such as one from a null activity, is
            // logged, and the tab is left without content.
            AppUtils.logCrash(ex);
        }

    }




    /**
     * Returns null until onViewCreated has found the RecyclerView and showFiles has set an
     * adapter. Callers test the result with instanceof, so a null adapter matches neither branch
     * and nothing happens.
     */
    private RecyclerView.Adapter currentAdapter() {
        RecyclerView.Adapter adapter = null;
        if (recyclerView != null) {
            adapter = recyclerView.getAdapter();
        }
        return adapter;
    }

    /**
     * Notifies the host only when it is one of the two detail activities. Any other host is not
     * told about the change.
     */
    private void reportChangeToHost(){
        if(getActivity() instanceof DetailActivity){
            ((DetailActivity) getActivity()).refreshAfterChange(true);
        }else if(getActivity() instanceof DetailNoTabsActivity){
            ((DetailNoTabsActivity) getActivity()).refreshAfterChange(true);
        }
    }

    /**
     * Runs after the move screen returns RESULT_OK for a cut. It removes the selected entries
     * through the adapter and then ends selection mode.
     */
    private void removeSelectedItems(){

        if (currentAdapter()  instanceof ImageAdapter) {
            ((ImageAdapter) currentAdapter()).removeSelected();
        }else if(currentAdapter()  instanceof FileAdapter){
            ((FileAdapter) currentAdapter()).removeSelected();
        }
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Reads the isTablet boolean resource. Any failure, such as the fragment not being attached,
     * yields false.
     */
    private boolean isTablet() {
        boolean tablet = false;
        try {
            tablet = getResources().getBoolean(R.bool.isTablet);
        }catch (Exception ex){
        }
        return tablet;
    }






    /**
     * Outside selection mode a tap opens the file. Types 0, 4 and 7 go to the image viewer, type 1
     * goes to the video viewer, and every other type goes to FileIntents.openFile. Inside
     * selection mode the tap only toggles that item.
     */
    @Override
    public void onItemClick(View view,int position,File file) {

        if(actionMode == null){

            switch (mediaType){
                case 0:
                case 4:
                case 7:
                    Intent intentImg = new Intent(getActivity(), ImageViewerActivity.class);
                    intentImg.putExtra("path", file.getAbsolutePath());
                    // The position is sent so the viewer can return it in the 'pos' extra, which
                    // onActivityResult uses to drop that item from the list.
                    intentImg.putExtra("pos", position);
                    startActivityForResult(intentImg, IMAGE_VIEW);
                    break;
                case 1:
                    Intent intentVid = new Intent(getActivity(), VideoViewerActivity.class);
                    intentVid.putExtra("path", file.getAbsolutePath());
                    intentVid.putExtra("pos", position);
                    // The video viewer reuses the IMAGE_VIEW request code, so its result is
                    // handled exactly like the image viewer's.
                    startActivityForResult(intentVid, IMAGE_VIEW);
                    break;
                default:
                    FileIntents.openFile(getActivity(),file);
                    break;
            }
        }else{
            updateSelection(position);
        }
    }

    /**
     * Every action first checks that something is selected, and with nothing selected it shows the
     * 'select items' notice instead. Delete asks for confirmation, which onPositive handles. Copy
     * opens the move screen with delete set to false, cut opens it with delete set to true and
     * waits for its result, and share passes the selected URIs to FileIntents.shareFiles. The
     * method returns false only for menu items it does not handle.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                if (currentAdapter() != null) {

                    if (currentAdapter()  instanceof ImageAdapter) {
                        if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        } else {
                            // Request code 1 is what onPositive checks before it deletes anything.
                            new DialogHelper(getActivity(), -1, R.string.delete_selected, android.R.string.yes, android.R.string.no, -1, 1, this);
                        }
                    }else if(currentAdapter()  instanceof FileAdapter){

                        if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        } else {
                            new DialogHelper(getActivity(), -1, R.string.delete_selected, android.R.string.yes, android.R.string.no, -1, 1, this);
                        }
                    }
                }
                break;

            case R.id.action_copy:
                if (currentAdapter() != null) {

                    if (currentAdapter()  instanceof ImageAdapter) {
                        if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        } else {
                            Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                            intent.putExtra("list", ((ImageAdapter) currentAdapter()).getSelectedPaths());
                            intent.putExtra("delete", false);
                            // Copy is started without asking for a result, so the list is not
                            // changed after a copy.
                            startActivity(intent);

                            if (actionMode != null)
                                actionMode.finish();
                        }
                    }else if(currentAdapter()  instanceof FileAdapter){

                        if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        }else{
                            Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                            intent.putExtra("list", ((FileAdapter) currentAdapter()).getSelectedPaths());
                            intent.putExtra("delete", false);
                            startActivity(intent);

                            if (actionMode != null)
                                actionMode.finish();
                        }
                    }
                }
                break;

            case R.id.action_cut:
                if (currentAdapter() != null) {

                    if (currentAdapter()  instanceof ImageAdapter) {
                        if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        } else {
                            Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                            intent.putExtra("list", ((ImageAdapter) currentAdapter()).getSelectedPaths());
                            intent.putExtra("delete", true);
                            // On RESULT_OK, onActivityResult calls removeSelectedItems, which removes
                            // the moved items from the list.
                            startActivityForResult(intent,CLEAR_DONE);
                        }
                    }else if(currentAdapter()  instanceof FileAdapter){

                        if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        }else{
                            Intent intent = new Intent(getActivity(), SDMoveActivity.class);
                            intent.putExtra("list", ((FileAdapter) currentAdapter()).getSelectedPaths());
                            intent.putExtra("delete", true);
                            startActivityForResult(intent,CLEAR_DONE);
                        }
                    }
                }
                break;

            case R.id.action_share:
                if(currentAdapter() != null){

                    if (currentAdapter()  instanceof ImageAdapter) {
                        if (((ImageAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        } else {
                            FileIntents.shareFiles(getActivity(),((ImageAdapter) currentAdapter()).getSelectedUris());

                            if (actionMode != null){
                                actionMode.finish();
                            }
                        }
                    }else if(currentAdapter()  instanceof FileAdapter){

                        if (((FileAdapter) currentAdapter()).getSelectedCount() == 0) {
                            new DialogHelper(getActivity(),-1,R.string.seect_items, android.R.string.ok, -1,-1,CLEAR_DONE,this);
                        }else{
                            FileIntents.shareFiles(getActivity(),((FileAdapter) currentAdapter()).getSelectedUris());

                            if (actionMode != null){
                                actionMode.finish();
                            }
                        }
                    }
                }
                break;

            // toggleSelectAll may either select or clear all items. The bar stays open either way,
            // even at a count of 0, because this path does not go through updateSelection.
            case R.id.action_select_all: {
                if (currentAdapter() != null) {

                    if (currentAdapter()  instanceof ImageAdapter) {
                        ((ImageAdapter) currentAdapter()).toggleSelectAll();

                        if (actionMode != null)
                            actionMode.setTitle(String.valueOf(((ImageAdapter) currentAdapter()).getSelectedCount()));
                    }else if(currentAdapter()  instanceof FileAdapter){
                        ((FileAdapter) currentAdapter()).toggleSelectAll();

                        if (actionMode != null)
                            actionMode.setTitle(String.valueOf(((FileAdapter) currentAdapter()).getSelectedCount()));
                    }
                }
            }
            break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Fills the contextual bar from menu_detail_selection. Returning true lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_detail_selection, menu);
        return true;
    }

    /**
     * Runs however the mode ends, whether through finish, the back key or the bar's close button.
     * Clearing actionMode and the adapter selection here therefore covers each of those exits.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;

        if (currentAdapter() != null) {
            if (currentAdapter()  instanceof ImageAdapter) {
                ((ImageAdapter) currentAdapter()).clearSelection();
            }else if(currentAdapter()  instanceof FileAdapter){
                ((FileAdapter) currentAdapter()).clearSelection();
            }
        }
    }

    /**
     * Returning false reports that the menu needs no update.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {

        return false;
    }


    /**
     * When this fragment is visible but is marked as no longer visible to the user, its selection
     * mode is ended.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (!isVisibleToUser) {
                if (actionMode != null)
                    actionMode.finish();
            }
        }
    }



    /**
     * Starts selection only when no mode is active, then toggles the item. While a mode is already
     * active this call does nothing, and taps are handled by onItemClick instead.
     */
    @Override
    public void onItemSelected(int position, File file) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            updateSelection(position);
        }
    }


    public MediaTabFragment() {
        // Required empty public constructor
    }



    /**
     * Only makes the empty text visible. The list and its adapter are left as they are.
     */
    @Override
    public void onRefresh() {
        if(emptyView!=null)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Loading starts here, after onViewCreated has set recyclerView, emptyView and progressBar,
     * which the loader callbacks use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled viewer or move, leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_VIEW:
                    if(data!=null) {
                        // The value is -1 when the viewer sent no pos extra, and refreshItem
                        // ignores that value.
                        refreshItem(data.getIntExtra("pos", -1));
                    }
                    break;
                case CLEAR_DONE:
                    // Completes a cut: the files were moved with delete set to true, so their
                    // entries are removed here.
                    removeSelectedItems();
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType = getArguments().getInt("param1");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.rvMedia);
        emptyView = (TextView)view.findViewById(R.id.txtNoData);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        try {
            // Before Lollipop the spinner is tinted by multiplying its drawable with the accent
            // colour. A failure here is ignored and leaves the default look.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        }catch (Exception e){
        }

    }


    /**
     * Acts only on the delete confirmation, which uses request code 1. The host is told about the
     * change first, and then the adapter's deleteSelected runs. The 'select items' notice uses
     * CLEAR_DONE, so its button does nothing here.
     */
    @Override
    public void onPositive(int requestCode, String tag)
    {
        if(requestCode == 1){

            if(currentAdapter()!=null) {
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
    public void onNegative(int requestCode, String tag)
    {

    }

    @Override
    public void onNeutral(int requestCode, String tag)
    {

    }

    /**
     * Lets the host leave selection mode. Finishing the bar runs onDestroyActionMode, which clears
     * the selection.
     */
    public void endSelection() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Starts the contextual bar without changing the selection, and does nothing if a bar is
     * already shown. The cast requires the host to be an AppCompatActivity.
     */
    public void startSelection() {
        if(actionMode == null) actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

}
