/*
 * A ViewPager that can be locked against swiping and that negotiates touch ownership with its
 * parent. On touch down it forbids the parent from intercepting. On each move it hands the gesture
 * back to the parent for vertical drags, or for horizontal drags past the first or last page,
 * according to the updowneable, rightable and leftable flags. Nested ViewPagers are always
 * reported as scrollable, so inner pagers get horizontal drags first.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndexViewPager extends ViewPager {

    private boolean isCanScroll = true;
    int startX,startY;
    /**
     * 必须保证要嵌套的布局和被嵌套的布局中的一个可以上下滑动
     * 另一个可以左右滑动 将被嵌套的布局需要上下滑动的updowneable=true
     * 改为左右滑动的leftable=true  如果都可以滑动照葫芦画瓢
     */
    boolean updowneable = false;
    boolean leftable = true,rightable=true;//viewpager滑动到页末时是否能滑动外部

    public IndexViewPager(Context conte) {
        super(conte);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Any child ViewPager counts as scrollable regardless of direction or current page. This
        // pager then leaves drags starting on that child to it.
        if (v != this && v instanceof ViewPager){
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Claiming the gesture on down keeps the parent out until the move handling below
                // decides to release it.
                getParent().requestDisallowInterceptTouchEvent(true);
                startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) ev.getRawX();
                int endY = (int) ev.getRawY();
                // For example, on page 0 a rightward drag with rightable true calls
                // requestDisallowInterceptTouchEvent(false), so the parent may take over.
                if (Math.abs(endX-startX)>Math.abs(endY-startY)){//向左右滑
                    if (endX>startX){//向右
                        if (getCurrentItem()==0){
                            getParent().requestDisallowInterceptTouchEvent(rightable?false:true);
                        }
                    }else {//向左
                        // This reads the adapter on every horizontal move, so an adapter must be
                        // set before touches arrive.
                        if (getCurrentItem()==getAdapter().getCount()-1){
                            getParent().requestDisallowInterceptTouchEvent(leftable?false:true);
                        }
                    }
                }else {//上下滑动
                    getParent().requestDisallowInterceptTouchEvent(updowneable?false:true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, both this and onInterceptTouchEvent return false, so swipes never page.
        // setCurrentItem still changes pages.
        if (isCanScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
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
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }
}
