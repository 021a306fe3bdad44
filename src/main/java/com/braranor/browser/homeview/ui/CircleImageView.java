package com.braranor.browser.homeview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.braranor.browser.homeview.badge.BadgeDrawer;
import com.braranor.browser.homeview.badge.ColorPalette;

/**
 * A round icon (de.hdodenhof's CircleImageView) that can show a letter instead of its image: with
 * setIcon(false) and setTextIcon it draws the letter on a disc whose colour follows the site.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    private boolean iconMode = true;
    private String letter;
    private int letterColor;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true shows the image, false the letter set by setTextIcon. */
    public void setIcon(boolean isIcon) {
        iconMode = isIcon;
        invalidate();
    }

    public void setTextIcon(String text, String url) {
        // Null text becomes "", so onDraw still draws a disc rather than the image.
        letter = text == null ? "" : text;
        // With a url the site picks the colour, so one site keeps it whatever its letter; with
        // none, every same letter shares a colour.
        String key = TextUtils.isEmpty(url) ? letter : url;
        letterColor = ContextCompat.getColor(getContext(), ColorPalette.pickColor(key));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before setTextIcon there is no letter, so setIcon(false) alone still shows the image.
        if (iconMode || letter == null) {
            super.onDraw(canvas);
            return;
        }
        // The smaller side bounds the disc: a 96x80 view gives size 80 and radius 40.
        int size = Math.min(getWidth(), getHeight());
        BadgeDrawer.drawLetterBadge(getContext(), canvas, letterColor, size / 2f, letter, size);
    }
}
