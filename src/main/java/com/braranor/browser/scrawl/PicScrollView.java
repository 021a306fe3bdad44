/*
 * A ScrollView whose scrolling can be switched off. Until setScrollable(true) is called,
 * scrollEnabled is false and both touch methods return false, so the view neither scrolls nor
 * intercepts its children's touches. While enabled, each down or move also writes the touch
 * position, relative to this view, into BitmapCache's width and height fields before normal
 * scrolling handles it.
 */
package com.braranor.browser.scrawl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PicScrollView extends ScrollView {
    boolean scrollEnabled ;

    public PicScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override

    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollEnabled) {
            boolean result;
            int action = ev.getAction() & MotionEvent.ACTION_MASK;//获取最后一次事件类型
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    BitmapCache.getInstance().width = x;
                    BitmapCache.getInstance().height = y;
            }
            result = super.onTouchEvent(ev);

            return result;
        }
        return false;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setScrollable(boolean canScroll) {
        scrollEnabled = canScroll;
    }
}
