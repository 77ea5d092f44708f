/*
 * Rescans every folder in WhatsAppPaths.mediaDirs on each start and stores per-folder counts and
 * sizes in the shared FolderStatsCache instead of delivering them, which is why the result type is
 * Void. A progress message goes to an optional Handler after each folder's entry is stored.
 */
package com.quavaza.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

import com.quavaza.common.FileScanner;
import com.quavaza.common.FileUtils;
import com.quavaza.common.FolderStatsCache;
import com.quavaza.common.WhatsAppPaths;
import com.quavaza.model.FolderStats;

import java.io.File;

public class MediaScanLoader extends AsyncTaskLoader<Void>
{
    private Handler progressHandler;

    public MediaScanLoader(Context context) {
        super(context);
    }

    /**
     * Posts a message with what = 1 and the zero-based folder index under "position".
     */
    protected void reportProgress(int position) {

        if (progressHandler != null) {

            Bundle bundle = new Bundle();
            bundle.putInt ("position", position);

            Message message = new Message ();
            message.setData (bundle);
            message.what = 1;

            progressHandler.sendMessage (message);
        }
    }

    public void setProgressHandler(Handler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public void publishResult(Void result) {
        super.deliverResult(result);
    }

    @Override
    public void deliverResult(Void result) {
        publishResult(result);
    }

    @Override
    public Void loadInBackground()
    {
        return scanMediaFolders();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No flag holds back the load here, unlike the other loaders, so every start triggers a
        // full rescan.
        forceLoad();
    }

    /**
     * Each folder gets a fresh FileScanner because a scanner's totals accumulate. A missing folder
     * is stored with count 0 and "0 KB". Entries are keyed by index i, so the eight folders report
     * positions 0 through 7.
     */
    public Void scanMediaFolders() {

        FolderStatsCache cache = FolderStatsCache.getInstance();

        int i;
        for (i=0; i<WhatsAppPaths.mediaDirs.length; i++) {

            FileScanner scanner = new FileScanner ();
            FolderStats stats = new FolderStats ();

            File file = new File (WhatsAppPaths.mediaDirs[i]);

            if (file.exists()) {
                scanner.scan (file);
                stats.setCount (scanner.getFileCount());
                stats.setSizeText (FileUtils.formatSize (scanner.getTotalSize()));
                cache.getStats().put (i, stats);
            } else {
                stats.setCount (0);
                stats.setSizeText (FileUtils.formatSize(0));
                cache.getStats().put (i, stats);
            }

            reportProgress (i);
        }

        return null;
    }
}
