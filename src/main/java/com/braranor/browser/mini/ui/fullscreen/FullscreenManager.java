package com.braranor.browser.mini.ui.fullscreen;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.mini.ui.bottombar.Bottombar;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

/**
 * Places the top controls (toolbar container) and the bottom bar around the page content. On a
 * web page with "auto-hide toolbar" on, scrolling the page up slides both bars out and scrolling
 * down brings them back; the content follows through the listener. The new tab page has no top
 * controls and fills the screen; with auto-hide off the content sits between the two bars.
 */
public class FullscreenManager {

    /**
     * Receives where the content must go: a vertical offset of the top controls (0 shown, minus
     * their height hidden) and the content margins.
     */
    public interface FullscreenListener {
        void onContentOffsetChanged(int offset);

        void onContentMarginsChanged(int offset, int topMargin, int bottomMargin);
    }

    private final Activity activity;
    private final View controlContainer;
    private final Bottombar bottombar;
    private final int topHeightRes;
    private final int bottomHeightRes;
    private final int touchSlop;

    private int topHeight;
    private int bottomHeight;
    private FullscreenListener listener;
    /**
     * Every page counts as the new tab page until a page or tab says otherwise.
     */
    private boolean newTabPage = true;
    /** Current top-controls offset, from -topHeight (hidden) to 0 (shown). */
    private int offset;

    private float lastY;
    private boolean dragging;

    public FullscreenManager(Activity activity, TabModelSelector tabModelSelector, View controlContainer,
                             int topHeightRes, Bottombar bottombar, int bottomHeightRes) {
        this.activity = activity;
        this.controlContainer = controlContainer;
        this.bottombar = bottombar;
        this.topHeightRes = topHeightRes;
        this.bottomHeightRes = bottomHeightRes;
        // Finger movement below this distance counts as a tap, not a drag.
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        readHeights();
    }

    private void readHeights() {
        topHeight = activity.getResources().getDimensionPixelSize(topHeightRes);
        bottomHeight = activity.getResources().getDimensionPixelSize(bottomHeightRes);
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.listener = listener;
    }

    public void setTab(Tab tab) {
        // A null tab keeps the previous page kind.
        if (tab != null) {
            newTabPage = tab.isNewTabPage();
        }
    }

    /** The bars re-read their size (after a configuration change) and are placed again. */
    public void refreshLayout() {
        readHeights();
        updateControls();
    }

    /** The auto-hide setting or the tab changed: place the bars for that tab. */
    public void onTabChanged(Tab tab) {
        setTab(tab);
        updateControls();
    }

    public void onNewTabPageShown() {
        newTabPage = true;
    }

    public void onWebPageShown() {
        newTabPage = false;
    }

    private boolean isAutoHide() {
        return !newTabPage && DataProvider.getInstance().getAppSettings().isAutoHideToolbar();
    }

    /** Shows both bars and lays the content out for the current page and setting. */
    public void updateControls() {
        controlContainer.setVisibility(newTabPage ? View.GONE : View.VISIBLE);
        // Every layout pass starts with both bars fully shown.
        setOffset(0);
        if (listener == null) {
            return;
        }
        if (newTabPage) {
            listener.onContentMarginsChanged(0, 0, 0);
            // The content offset equals the hidden top-controls position, so the page fills the
            // space the toolbar would take.
            listener.onContentOffsetChanged(-topHeight);
        } else if (isAutoHide()) {
            // With auto-hide the bars lie over the content, which follows the offset instead of
            // keeping margins.
            listener.onContentMarginsChanged(0, 0, 0);
            listener.onContentOffsetChanged(0);
        } else {
            // With auto-hide off no offset is sent. The content is only inset by both bar heights.
            listener.onContentMarginsChanged(0, topHeight, bottomHeight);
        }
    }

    /** A new page starts loading: the bars come back into view. */
    public void onPageLoadStarted() {
        if (isAutoHide() && offset != 0) {
            setOffset(0);
            if (listener != null) {
                listener.onContentOffsetChanged(0);
            }
        }
    }

    /** The bars stay where the page scroll left them. */
    public void onPageLoadFinished() {
    }

    private void setOffset(int value) {
        // The offset is clamped to [-topHeight, 0]. The bottom bar slides down in proportion: with
        // topHeight 56, bottomHeight 48 and offset -28, it moves 24 down. The zero check avoids
        // dividing by zero.
        offset = Math.max(-topHeight, Math.min(0, value));
        controlContainer.setTranslationY(offset);
        float bottomShift = topHeight == 0 ? 0 : (float) -offset * bottomHeight / topHeight;
        bottombar.setTranslationY(bottomShift);
    }

    /**
     * Follows vertical drags over the content without taking them from the page, so the page
     * still scrolls.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isAutoHide()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so content moving under the finger does not
                // skew the next delta.
                lastY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - lastY;
                // Nothing moves until the finger passes the slop. After that every move counts,
                // until up or cancel.
                if (!dragging && Math.abs(dy) < touchSlop) {
                    break;
                }
                dragging = true;
                // lastY stays at the down point until dragging begins, so the first step includes
                // the slop distance: with a slop of 8, a 10 px move shifts the offset by 10.
                lastY = event.getRawY();
                int old = offset;
                setOffset(offset + (int) dy);
                // Once the clamp is reached, further moves send nothing.
                if (offset != old && listener != null) {
                    listener.onContentOffsetChanged(offset);
                }
                break;
            default:
                dragging = false;
                break;
        }
        // The event is always left to the page, so it keeps scrolling.
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching this view are tracked the same way, and are not consumed either.
        onInterceptTouchEvent(event);
        return false;
    }
}
