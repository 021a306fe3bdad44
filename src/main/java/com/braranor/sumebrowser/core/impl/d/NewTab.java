/*
 * Represents the new-tab page as a BlankTab variant that reports type 1 and a fixed URL. Its view,
 * title and thumbnails are static, so they are shared by every instance and set through the static
 * setters. getBitmap prefers the stored bitmap for the tab's mode and otherwise draws a thumbnail
 * from the shared view.
 */
package com.braranor.sumebrowser.core.impl.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.braranor.sumebrowser.core.impl.f.ThumbnailUtils;

public class NewTab extends BlankTab {

    /**
     * One thumbnail per mode, shared across all NewTab instances. These fields are cleared only by
     * release.
     */
    private static Bitmap incognitoBitmap;
    private static Bitmap normalBitmap;
    /**
     * Static, so setTitle and setView change every NewTab at once, including ones created earlier.
     */
    private static String title;
    private String url;
    private static View view;
	private boolean incognito;

    public static void setTitle(String title) {
        NewTab.title = title;
    }

    public static void setView(View view) {
        NewTab.view = view;
    }

    /**
     * Recycles both bitmaps before nulling them so their memory is freed immediately. After this,
     * getView returns null until setView is called again.
     */
    public static void release() {
        if (incognitoBitmap != null && !incognitoBitmap.isRecycled()) {
            incognitoBitmap.recycle();
            incognitoBitmap = null;
        }

        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }

        view = null;
    }

    public NewTab(Context context, boolean incognito) {
        this.incognito = incognito;

        url = "ume://newtab/";
    }
    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * The config, width and height arguments are ignored. A live bitmap for the tab's mode is
     * returned as is, otherwise a fresh thumbnail is drawn from the shared view.
     */
    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        if (incognito) {
            if (incognitoBitmap != null && !incognitoBitmap.isRecycled()) {
                return incognitoBitmap;
            }
        } else {
            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                return normalBitmap;
            }
        }

        return createThumbnail();
    }

    @Override
    public void destroy() {
    }

    /**
     * Passes the shared static view with a 0.5f factor, so the result depends on whatever view
     * setView last stored.
     */
    private static Bitmap createThumbnail() {
        return ThumbnailUtils.createFromView(view, null, 0.5f);
    }
}
