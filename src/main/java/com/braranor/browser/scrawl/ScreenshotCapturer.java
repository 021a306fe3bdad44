package com.braranor.browser.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Draws a web page at its full content height (not only the visible part) into a new bitmap.
 */
public class ScreenshotCapturer {

    /**
     * Returns null when the view has no size yet. The content height is in CSS pixels and is
     * scaled by the page zoom; a page shorter than the view gives a view-sized picture. A very long
     * page can throw OutOfMemoryError, which the caller handles. The part outside the visible area
     * is drawn only if WebView.enableSlowWholeDocumentDraw() ran before the first WebView was made.
     */
    public static Bitmap capture(Context context, WebView webView) {
        int width = webView.getWidth();
        // Content height 2000 at scale 2.0 gives 4000 px.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        // A page shorter than the view still fills the whole view height.
        height = Math.max(height, webView.getHeight());
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel: 1080 by 4000 is about 17 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }
}
