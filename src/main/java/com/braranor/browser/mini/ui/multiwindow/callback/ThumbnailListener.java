/*
 * Same two callbacks as ThumbnailCallback: a thumbnail with its hash code, colors and counts, and
 * a width and height change.
 */
package com.braranor.browser.mini.ui.multiwindow.callback;

import android.graphics.Bitmap;

public interface ThumbnailListener {
    void onThumbnailReady(Bitmap bitmap, int hashCode, int[] bgColors, int tabCnt, int webViewCnt);

    void onSizeChanged(int width, int height);
}
