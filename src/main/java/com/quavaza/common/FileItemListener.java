/*
 * Callbacks from a file list: a refresh, a click with its view and position, and a selection with
 * a code.
 */
package com.quavaza.common;

import android.view.View;

import java.io.File;

public interface FileItemListener {

    public void onRefresh();
    public void onItemClick (View view, int position, File file);
    public void onItemSelected (int code, File file);
}
