package com.quavaza.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.quavaza.common.WhatsAppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the media store to rescan the files of the WhatsApp media folders, so that deleted or
 * moved files leave the gallery.
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void scan() {
        List<String> paths = new ArrayList<String>();
        for (String dir : WhatsAppPaths.mediaDirs) {
            paths.add(dir);
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
    }
}
