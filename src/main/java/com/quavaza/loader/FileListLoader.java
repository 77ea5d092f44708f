/*
 * Background loader for a flat file list that is cached after its first delivery. setFiles passes
 * the list to the base class and then keeps it. onStartLoading loads only while nothing is kept.
 */
package com.quavaza.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.FileScanner;
import com.quavaza.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads every non-hidden file under the path, recursing into subfolders except ones named "Sent",
 * sorted with FileUtils.nameComparator.
 */
public class FileListLoader extends AsyncTaskLoader<List<File>>
{
    private List<File> files;
    private String path;

    public FileListLoader(Context context, String path)
    {
        super(context);
        this.path = path;
    }

    public void setFiles(List<File> files) {
        super.deliverResult(files);
        this.files = files;
    }

    @Override
    public void deliverResult(List<File> files) {
        setFiles(files);
    }

    @Override
    public List<File> loadInBackground()
    {
        return loadFiles();
    }

    @Override
    protected void onStartLoading()
    {
        // Once a list is cached, a new start runs no load and delivers nothing here.
        if (files == null) {
            forceLoad();
        }
    }

    /**
     * A missing folder yields an empty list. Files from all subfolders are sorted together by
     * name, so entries from different folders mix.
     */
    public List<File> loadFiles() {

        List<File> files = new ArrayList<File>();
        File dir = new File(path);

        if (dir.exists()) {
            FileScanner collector = new FileScanner();
            files = collector.collectFiles(dir);
            Collections.sort (files, FileUtils.nameComparator);
        }

        return files;
    }
}
