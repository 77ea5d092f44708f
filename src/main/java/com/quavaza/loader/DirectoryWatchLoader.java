package com.quavaza.loader;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the direct children of one directory, folders first and then files, each group sorted by
 * lowercase name, hidden entries left out. A FileObserver on the directory triggers a reload
 * whenever its contents change.
 */
public class DirectoryWatchLoader extends AsyncTaskLoader<List<File>> {

    private List<File> files;
    private String path;
    private FileObserver observer;

    public DirectoryWatchLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    /**
     * A cancelled load's result goes to the base class; the observer keeps watching.
     */
    @Override
    public void onCanceled (List<File> files) {
        deliverFiles(files);
    }

    public void updateFiles (List<File> files) {
        if (isReset()) {

            // An async query came in while the loader is stopped.  We
            // don't need the result.
            stopWatching (files);
            return;
        }

        this.files = files;

        if (isStarted()) {

            // The loader is currently started - we can immediately deliver its results.
            super.deliverResult(files);
        }
    }

    @Override
    public void deliverResult(List<File> files) {
        updateFiles(files);
    }

    public void deliverFiles (List<File> files) {
        super.onCanceled (files);
    }

    protected void stopWatching(List<File> files) {

        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    @Override
    public List<File> loadInBackground() {
        return loadFiles();
    }

    @Override
    protected void onStartLoading() {
        if (files != null) {

            // If we currently have a result available, deliver it immediately.
            updateFiles (files);
        }

        // Built lazily, and again after stopWatching has cleared it.
        if (observer == null) {
            observer = new FileObserver(path,  FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO |
                    FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF ) {
                @Override
                public void onEvent (int event, String path) {
                    // Runs on the observer's own thread; onContentChanged reloads at once while
                    // started, or marks the change for takeContentChanged at the next start.
                    onContentChanged();
                }
            };
        }

        observer.startWatching();

        if (takeContentChanged() || files == null) {

            // If the data has changed since the last time it was loaded or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Only the running load is cancelled; the observer keeps watching.
        cancelLoad();
    }

    @Override
    protected void onReset() {

        onStopLoading();
        // At this point we can release the resources associated with 'files' if needed.
        if (files != null) {
            stopWatching(files);
            files = null;
        }
    }

    public List<File> loadFiles() {

        List<File> entries = new ArrayList<File>();
        File dir = new File ( path );

        // Add the dir files
        File[] list = dir.listFiles(FileUtils.visibleDirFilter);
        // listFiles returns null when the path is not a readable directory; that group is then
        // skipped.
        if (list != null) {

            Arrays.sort (list, FileUtils.nameComparator);

            int i;
            for (i=0; i<list.length; i++) {
                entries.add (list[i]);
            }
        }

        // Add the user files
        list = dir.listFiles(FileUtils.visibleFileFilter);
        if (list != null) {

            Arrays.sort (list, FileUtils.nameComparator);
            for (File currentFile : list) {
                entries.add (currentFile);
            }
        }

        return entries;
    }
}
