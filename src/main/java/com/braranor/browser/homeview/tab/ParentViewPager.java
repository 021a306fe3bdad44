/*
 * Keeps ViewPager's normal swipe detection for every child except CellTickNewsView, whose answer
 * comes from a flag that the feed view sets.
 */
package com.braranor.browser.homeview.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.browser.homeview.news.celltick.CellTickNewsView;

public class ParentViewPager extends ViewPager {
    private boolean mCanScroll = true;
    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ParentViewPager(Context context) {
        super(context);
    }
    public void setCanScrollCellTickView(boolean canScroll) {
        mCanScroll = canScroll;
    }
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // a CellTickNewsView child scrolls only when mCanScroll allows it
        if (v == this || !(v instanceof CellTickNewsView)) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        // Returning true tells ViewPager that the child can scroll horizontally, so the pager
        // leaves the swipe to it; returning false lets the pager change pages.
        return mCanScroll;
    }
}
