/*
 * ViewPager whose paging can be switched off, and which decides per gesture whether ancestor views
 * may take over the touch stream. On touch-down it stops the parent from intercepting. On move it
 * lets the parent intercept only for a horizontal drag past either end page, given the flag values
 * set here. isCanScroll gates onTouchEvent and onInterceptTouchEvent, so when it is false page
 * swipes are ignored. dispatchTouchEvent still runs its parent logic either way.
 */
package com.braranor.bookmark.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndexViewPager extends ViewPager {

    public IndexViewPager(Context context) {
        super(context);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * When false, the pager neither intercepts nor consumes touches, so swiping cannot change
     * pages. setCurrentItem still works.
     */
    private boolean isCanScroll = true;

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public boolean getScanScroll() {
        return isCanScroll;
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

    }
    /**
     * Raw screen coordinates of the last touch-down, measured against on each move.
     */
    int startX;
    int startY;
    /**
     * With these values, vertical drags keep the parent blocked, while horizontal drags past
     * either end page let it intercept. No shown code changes them.
     */
    boolean updowneable = false;
    boolean leftable = true;
    boolean rightable = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int tempX = (int) ev.getRawX();
                int tempy = (int) ev.getRawY();
                // Movement is classed by its larger axis. Going from (100,200) to (160,220) gives
                // dx 60 against dy 20, so it is horizontal. tempX > startX means a rightward drag,
                // and on page 0 the parent is then allowed to intercept.
                if (Math.abs(tempX - startX) > Math.abs(tempy - startY)) {
                    if (tempX > startX) {
                        if (getCurrentItem() == 0) {
                            getParent().requestDisallowInterceptTouchEvent(!rightable);
                        }
                    } else {
                        // Requires an adapter, since getAdapter() is dereferenced here without a
                        // check.
                        if (getCurrentItem() == getAdapter().getCount() - 1) {
                            getParent().requestDisallowInterceptTouchEvent(!leftable);
                        }
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(!updowneable);

                }
                break;
            default:
                break;
        }
        // The event is always forwarded, so the parent-interception requests only add to normal
        // dispatch.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCanScroll) {
            return  super.onTouchEvent(ev);
        }else
        {   return  false;   }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {

        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanScroll) {
            return  super.onInterceptTouchEvent(ev);
        }else
        {   return  false;   }
    }
}
