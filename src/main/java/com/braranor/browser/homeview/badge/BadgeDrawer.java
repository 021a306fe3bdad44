/*
 * Draws a filled circle of iconSize in the given color at the canvas origin, then writes content
 * in upper case and white, centred inside it. The circle and the text are drawn with separate
 * paints.
 */
package com.braranor.browser.homeview.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.braranor.browser.homeview.R;

public class BadgeDrawer {

    public static void drawLetterBadge(Context context,Canvas canvas,int color, float letterSize, String content, int iconSize) {
        RectF rect = new RectF();
        rect.top = 0;
        // rect.left keeps its default of 0, so the box spans 0 to iconSize on both axes.
        rect.right = 0 + iconSize;
        rect.bottom = 0 + iconSize;
        int offset = (int) context.getResources().getDimension(R.dimen.px_10);
        //draw the icon shape
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // iconSize / 2 is integer division, so an iconSize of 25 puts the centre and radius at 12.
        float x = 0 + iconSize / 2;
        float y = 0 + iconSize / 2;
        canvas.drawCircle(x, y, iconSize / 2, paint);

        // Draw the letter
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(2f);
        textPaint.setTextSize(letterSize);
        textPaint.setColor(ContextCompat.getColor(context,R.color.white_ffffff));
        //the letter position, should be on the center of the image
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // The baseline centres the glyph box vertically and then moves it up 3 pixels. For
        // iconSize 100 with font top -30 and bottom 8, this gives (100 - 8 + 30) / 2 - 3 = 58.
        int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2 - 3);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(content.toUpperCase(), rect.centerX(), baseline, textPaint);
    }
}
