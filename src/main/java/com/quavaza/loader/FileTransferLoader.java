/*
 * Copies or moves a list of file paths into one destination folder on a background thread,
 * reporting progress through an optional Handler. The transfer runs at most once per loader
 * instance. It delivers true when every path was handled and false otherwise.
 */
package com.quavaza.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileTransferLoader extends AsyncTaskLoader<Boolean>
{
    private ArrayList<String> paths;
    private String destination;
    /**
     * Keeps the transfer from running again when the loader is restarted.
     */
    private boolean started = false;
    private boolean move;
    private Handler progressHandler;

    public FileTransferLoader(Context context, ArrayList<String> paths, String destination, boolean move) {
        super(context);
        this.paths = paths;
        this.destination = destination;
        this.move = move;
    }

    /**
     * Sends a message with what = 1 and "count" and "total" in its data. It runs on the loader's
     * background thread, and the Handler passes it to its own thread. No progress is reported
     * unless setProgressHandler was called before the transfer.
     */
    protected void reportProgress (int count, int total) {

        if (progressHandler != null) {

            Bundle bundle = new Bundle();
            bundle.putInt ("count", count);
            bundle.putInt ("total", total);

            Message message = new Message ();
            message.setData (bundle);
            message.what = 1;

            progressHandler.sendMessage (message);
        }
    }

    public void setProgressHandler(Handler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public void publishResult(Boolean result) {
        super.deliverResult(result);
    }

    @Override
    public void deliverResult(Boolean result) {
        publishResult(result);
    }

    @Override
    public Boolean loadInBackground()
    {
        return transferFiles();
    }

    @Override
    protected void onStartLoading() {

        super.onStartLoading();

        if (!started) {
            started = true;
            forceLoad();
        }
    }

    /**
     * Each path is split into its parent folder and name, which go to AppUtils.copyFile together
     * with the destination and the move flag. Progress is reported after each file, so three paths
     * report (1,3), (2,3) and (3,3). The first exception stops the loop and returns false; files
     * already handled are not undone.
     */
    public Boolean transferFiles () {

        try {
            int count = 0;
            int total = paths.size();

            Iterator<String> iterator = paths.iterator();

            while (iterator.hasNext()) {
                String path = iterator.next();

                File file = new File (path);
                AppUtils.copyFile(file.getParent(), file.getName(), destination, move);

                count++;
                reportProgress (count, total);
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
