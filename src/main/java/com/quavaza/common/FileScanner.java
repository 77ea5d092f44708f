/*
 * Walks a folder tree, skipping names that begin with a dot. scan adds up a file count and a total
 * byte size in fields, while collectFiles returns the files it finds. The totals keep growing
 * across scan calls, so a fresh scanner is used for each folder.
 */
package com.quavaza.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner
{
    private int fileCount = 0;
    private long totalSize = 0;

    public int getFileCount() {
        return fileCount;
    }

    /**
     * Recursive. A null file, or one whose listing fails because it is not a folder or is
     * unreadable, adds nothing. Unlike collectFiles, it descends into every subfolder.
     */
    public void scan (File file)
    {
        if (file == null) {
            return;
        }

        final File[] children = file.listFiles (FileUtils.notHiddenFilter);
        if (children == null) {
            return;
        }

        for (File child : children) {

            if (child == null) {
                continue;
            }

            if (child.isDirectory()) {
                scan (child);
            } else {
                fileCount++;
                totalSize += child.length();
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The file must be non-null. A failed listing returns an empty list.
     */
    public List<File> collectFiles (File file)
    {
        List<File> files = new ArrayList<>();

        final File[] children = file.listFiles (FileUtils.notHiddenFilter);
        if (children == null) {
            return files;
        }

        for (File child : children) {

            if (child == null) {
                continue;
            }

            if (child.isDirectory()) {

                // Skip the "Sent" folders
                if (!child.getName().equalsIgnoreCase ("Sent")) {
                    files.addAll (collectFiles (child));
                }
            } else {
                files.add (child);
            }
        }

        return files;
    }
}
