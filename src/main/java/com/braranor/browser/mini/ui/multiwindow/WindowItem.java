/*
 * Holds what a tab card shows: a title, a page snapshot bitmap and a second preview bitmap, set
 * once in the constructor and only read afterwards.
 */
package com.braranor.browser.mini.ui.multiwindow;

import android.graphics.Bitmap;

public class WindowItem {

    private String title;
    private Bitmap snapshot;
    private Bitmap preview;

    public WindowItem(String title, Bitmap snapshot, Bitmap preview) {
        this.title = title;
        this.snapshot = snapshot;
        this.preview = preview;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public Bitmap getPreview() {
        return preview;
    }

}
