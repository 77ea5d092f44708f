/*
 * Holds the fixed list of media folders under external storage that the media scan walks.
 */
package com.quavaza.common;

import android.os.Environment;

public class WhatsAppPaths
{
    /**
     * Built once when the class loads, from the storage root at that time. Each entry's index is
     * the key MediaScanLoader uses for its FolderStats, so reordering changes which stats belong
     * to which folder.
     */
    public static final String[] mediaDirs = {
            Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Images",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WhatsApp Video",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WhatsApp Audio",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WhatsApp Voice Notes",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WhatsApp Profile Photos",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WhatsApp Documents",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WhatsApp Animated Gifs",
            Environment.getExternalStorageDirectory ().toString() + "/WhatsApp/Media/WallPaper",
    };
}
