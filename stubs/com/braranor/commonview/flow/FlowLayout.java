/*
 * Stand-in for a tag flow layout library (FlowLayout / TagFlowLayout / TagAdapter, not served by any
 * registry), under the package and the short member names that the app calls. Small own code.
 */
package com.braranor.commonview.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping into new lines, and shows at most limitLineCount
 * lines (children on later lines are not shown). The expand listener hears b(false) when lines
 * are cut off, and b(true) when all lines fit after some had been cut off before.
 */
public class FlowLayout extends ViewGroup {

    /** Expand listener. */
    public interface a {
        void b(boolean isExpanded);
    }

    private int limitLineCount = Integer.MAX_VALUE;
    private a expandListener;
    private boolean wasCut;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitLineCount(int count) {
        limitLineCount = count;
        requestLayout();
    }

    public void setOnExpandShowListener(a listener) {
        expandListener = listener;
    }

    /** Line index of each child for the given width (-1 for a gone child). */
    private int[] lines(int width) {
        int[] lineOf = new int[getChildCount()];
        int line = 0;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                lineOf[i] = -1;
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (x > 0 && x + w > width) {
                line++;
                x = 0;
            }
            lineOf[i] = line;
            x += w;
        }
        return lineOf;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int[] lineOf = lines(available);
        int lineCount = 0;
        for (int l : lineOf) lineCount = Math.max(lineCount, l + 1);
        int shownLines = Math.min(lineCount, limitLineCount);
        int[] lineHeights = new int[shownLines];
        int maxLineWidth = 0;
        int lineWidth = 0;
        int currentLine = 0;
        for (int i = 0; i < lineOf.length; i++) {
            if (lineOf[i] < 0 || lineOf[i] >= shownLines) continue;
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (lineOf[i] != currentLine) {
                currentLine = lineOf[i];
                lineWidth = 0;
            }
            lineWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
            lineHeights[currentLine] = Math.max(lineHeights[currentLine],
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int height = getPaddingTop() + getPaddingBottom();
        for (int h : lineHeights) height += h;
        setMeasuredDimension(resolveSize(maxLineWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));

        if (lineCount > limitLineCount) {
            wasCut = true;
            if (expandListener != null) expandListener.b(false);
        } else if (wasCut && expandListener != null) {
            expandListener.b(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[] lineOf = lines(r - l - getPaddingLeft() - getPaddingRight());
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int line = 0;
        int lineHeight = 0;
        for (int i = 0; i < lineOf.length; i++) {
            View child = getChildAt(i);
            if (lineOf[i] < 0) continue;
            if (lineOf[i] >= limitLineCount) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (lineOf[i] != line) {
                line = lineOf[i];
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
