/*
 * Draws one pager indicator as a rounded bar that fills the whole view. onDraw picks the colour
 * from the view's selected state each time it draws, so setSelected must invalidate for a change
 * to show.
 */
package com.braranor.browser.homeview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.browser.homeview.R;

/**
 * One pager dot: a rounded bar filling the view, in the selected or the normal colour.
 */
public class CustomDotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomDotView(Context context) {
        this(context, null);
    }

    public CustomDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Without this redraw the dot would keep its old colour until some other change repainted
        // it.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(ContextCompat.getColor(getContext(),
                isSelected() ? R.color.homeview_dot_selected : R.color.homeview_dot_normal));
        rect.set(0, 0, getWidth(), getHeight());
        // A radius of half the height gives round ends. A 24×8 view draws a pill with 4 px end
        // radii, and a square view draws a circle.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
