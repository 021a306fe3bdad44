/*
 * Keeps one shared bitmap that capture code stores and the drawing view later releases; clear
 * recycles it and nulls the field.
 */
package com.braranor.browser.scrawl;

import android.graphics.Bitmap;

public class BitmapCache {

    private static BitmapCache instance;

    public Bitmap bitmap;

    public int width;
    public int height;

    private BitmapCache() {};

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void clear() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Recycles a caller's bitmap and leaves the cached field as it is.
     */
    public void recycle(Bitmap bw) {
        if (bw != null && !bw.isRecycled()) {
            bw.recycle();
        }
    }
}
