/*
 * Holds one folder's file count and formatted size text, defaulting to 0 and an empty string.
 */
package com.quavaza.model;

public class FolderStats {

    private int count = 0;
    private String sizeText = "";

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setCount(int count) { this.count = count; }

    public int getCount() { return count; }
}
