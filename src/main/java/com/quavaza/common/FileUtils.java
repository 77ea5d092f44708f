/*
 * Shared file helpers: a case-insensitive name comparator, filters that drop names starting with a
 * dot, and a human-readable size formatter.
 */
package com.quavaza.common;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Comparator;

public class FileUtils
{
    public static Comparator<File> nameComparator = new Comparator<File>() {

        public int compare(File file1, File file2) {
            // Compares lowercase names, so "b.txt" sorts after "A.txt".
            return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
    };

    public static FileFilter visibleFileFilter = new FileFilter() {

        public boolean accept(File file) {

            String name = file.getName ();
            return (file.isFile() && !name.startsWith ("."));
        }
    };

    public static FileFilter visibleDirFilter = new FileFilter() {

        public boolean accept(File file) {
            String name = file.getName ();
            return (file.isDirectory() && !name.startsWith ("."));
        }
    };

    public static FileFilter notHiddenFilter = new FileFilter() {

        public boolean accept(File file) {

            String name = file.getName ();
            return !name.startsWith (".");
        }
    };

    /**
     * Keeps non-hidden entries, files or folders alike, modified within the last three days:
     * 259,200,000 ms, which fits in int arithmetic.
     */
    public static FileFilter recentFilter = new FileFilter() {

        public boolean accept(File file) {

            String name = file.getName ();
            long now = System.currentTimeMillis ();
            return (!name.startsWith (".") && (now-file.lastModified ()) < 3*24*60*60*1000);
        }
    };

    /**
     * Divides by 1024 once per unit step, using whole-number division on the first step, and
     * prints up to one decimal. Sizes up to 1024 bytes print "0 KB". 1536 gives 1536/1024 = 1, so
     * "1 KB". 5,767,168 gives 5632, then 5.5, so "5.5 MB".
     */
    public static String formatSize(long size) {

        DecimalFormat format = new DecimalFormat ("###.#");
        String text = " KB";
        float sizeInUnit = 0;

        if (size > 1024) {

            sizeInUnit = size / 1024;
            if (sizeInUnit > 1024) {

                sizeInUnit = sizeInUnit / 1024;
                if (sizeInUnit > 1024) {

                    sizeInUnit = sizeInUnit / 1024;
                    text = " GB";

                } else {

                    text = " MB";
                }

            }  else {

                text = " KB";
            }
        }

        return format.format(sizeInUnit) + text;
    }
}
