/*
 * Callback receiving a thumbnail bitmap with a hash code, background colors and tab and web-view
 * counts, plus size changes.
 */
package com.braranor.browser.mini.ui.multiwindow.callback;

import android.graphics.Bitmap;

public interface ThumbnailCallback {
    void onThumbnailReady(Bitmap bitmap, int hashCode, int[] bgColors, int tabCnt, int webViewCnt);

    void onSizeChanged(int width, int height);
}
