package com.braranor.sumebrowser.core.impl.f;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ThumbnailUtils {

    /**
     * Draws the view into a bitmap scaled by scale (0.5 gives half width and height). Returns null
     * for a missing or not yet laid out view.
     */
    public static Bitmap createFromView(View view, Bitmap.Config config, float scale) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // Scaled size is truncated but at least 1 pixel. A 1080x1920 view at 0.5 gives 540x960,
        // and a tiny scale still gives a 1x1 bitmap.
        int width = Math.max(1, (int) (view.getWidth() * scale));
        int height = Math.max(1, (int) (view.getHeight() * scale));
        try {
            // RGB_565 has no alpha and uses two bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.RGB_565 : config);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scale, scale);
            // Shifting by the scroll offset draws the visible part rather than the top of the
            // content.
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // An allocation failure returns null, the same as for a missing view.
            return null;
        }
    }
}
