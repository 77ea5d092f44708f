/*
 * Lists the folder given to newInstance through a FileListAdapter that a DirectoryWatchLoader
 * feeds. The loader manager starts that loader in onActivityCreated, after the adapter is set.
 * Each list the loader delivers replaces the adapter's files, and a loader reset empties the
 * adapter. A tap passes the file at that position to the host activity.
 */
package com.quavaza.filelist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.quavaza.adapter.FileListAdapter;
import com.quavaza.loader.DirectoryWatchLoader;

import java.io.File;
import java.util.List;

/**
 * Lists one folder, folders first, and follows its changes on disk. A tapped row goes to the
 * host activity, which must implement Callbacks.
 */
public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<File>> {

    public interface Callbacks {
        void onFileSelected(File file);
    }

    private FileListAdapter adapter;
    private Callbacks callbacks;

    public static FileListFragment newInstance(String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException as soon as the fragment is attached to a host that
        // lacks Callbacks, instead of failing later on the first tap.
        callbacks = (Callbacks) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FileListAdapter(getActivity());
        setListAdapter(adapter);
        // Loader id 0 is the only one used. After recreation, initLoader reconnects to the
        // existing loader and its last result instead of starting a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        callbacks.onFileSelected(adapter.getFile(position));
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // The path is read from the arguments, which are kept across recreation, so a rebuilt
        // loader watches the same folder.
        return new DirectoryWatchLoader(getActivity(), getArguments().getString("path"));
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> files) {
        adapter.setFiles(files);
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        adapter.clear();
    }
}
