/*
 * Places the adapter's item views in a strip of grid pages laid side by side, and shows one page
 * at a time by scrolling. A Scroller animates the moves between pages. onInterceptTouchEvent
 * records each down and arms a long-press timer. A horizontal move past the touch slop becomes a
 * swipe, which onTouchEvent follows and then, on release, snaps to a page. The long-press runnable
 * either reports the editor request or starts a drag. Each drag move reorders the adapter and the
 * items list together, and layout then repositions the views. items stay empty until refresh
 * builds them.
 */
package com.braranor.browser.homeview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.topsite.TopSiteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged top-sites grid: the adapter's item views, colCount x rowCount to a page, pages side by
 * side and swiped horizontally. A long press on an item asks for the editor (OnSkipToAddListener);
 * in edit mode it picks the item up instead, to drag it to another place (held at an edge, the
 * grid turns the page), and an item's delete button removes it. The first fixedCount items can be
 * neither moved nor deleted.
 */
public class ScrollLayout extends ViewGroup {

    public interface OnPageChangedListener {
        void onPage2Other(int fromPage, int toPage);
    }

    public interface OnSkipToAddListener {
        void onSkipToAdd();
    }

    /** Told when deleting items removed a page (delete true), with the page now shown. */
    public interface OnAddPageListener {
        void onAddOrDeletePage(int page, boolean delete);
    }

    /**
     * Both values are milliseconds: the snap animation's length, and how long a dragged item must
     * stay at an edge before the page turns.
     */
    private static final int SNAP_DURATION = 300;
    private static final int EDGE_FLIP_DELAY = 500;

    private TopSiteAdapter adapter;
    private OnPageChangedListener pageChangedListener;
    private OnSkipToAddListener skipToAddListener;
    private OnAddPageListener addPageListener;
    private int fixedCount;
    /**
     * With the defaults a page holds 4 × 2 = 8 items.
     */
    private int colCount = 4;
    private int rowCount = 2;
    private boolean edit;

    /** Item views in adapter order (child order may differ while one is dragged on top). */
    private final List<View> items = new ArrayList<>();
    private int pages;
    private int currentPage;
    /**
     * onMeasure sets these. While either is 0, indexAt finds no item.
     */
    private int cellWidth;
    private int cellHeight;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean swiping;
    /**
     * Once the long press fires, onInterceptTouchEvent returns true, so the rest of the gesture
     * comes here rather than to the item.
     */
    private boolean longPressed;
    private View dragView;
    private int dragIndex = -1;
    private float grabX;
    private float grabY;
    /**
     * The value is -1 to turn left, 1 to turn right, and 0 for none. edgeFlip reads it and then
     * resets it.
     */
    private int flipDirection;

    /**
     * Fires after the system long-press timeout unless a move past the slop, an up or a cancel
     * removed it. It tests the spot of the down.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            int index = indexAt(downX, downY);
            if (!edit) {
                if (index >= 0 && skipToAddListener != null) {
                    skipToAddListener.onSkipToAdd();
                }
            } else if (index >= fixedCount) {
                startDrag(index);
            }
        }
    };

    private final Runnable edgeFlip = new Runnable() {
        @Override
        public void run() {
            // snapToPage clamps the target, so a flip can never leave the page range.
            snapToPage(currentPage + flipDirection);
            flipDirection = 0;
        }
    };

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a brisk swipe turns the page by speed alone.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSaAdapter(TopSiteAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setOnSkipToAddListener(OnSkipToAddListener listener) {
        skipToAddListener = listener;
    }

    public void setOnAddPage(OnAddPageListener listener) {
        addPageListener = listener;
    }

    public void setFixedCount(int fixedCount) {
        this.fixedCount = fixedCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /** Starts over on the first page. */
    public void init() {
        currentPage = 0;
        initPages();
    }

    /** Counts the pages for the items and keeps the page shown within them. */
    public void initPages() {
        int perPage = colCount * rowCount;
        // This is ceiling division: 9 items at 8 per page give (9 + 7) / 8 = 2 pages, and 0 items
        // give 0 pages.
        pages = (items.size() + perPage - 1) / perPage;
        if (currentPage > 0 && currentPage >= pages) {
            // The max keeps page 0 when no pages are left.
            setCurrentPage(Math.max(pages - 1, 0));
        }
        // Before the first layout the width is 0, and onLayout applies the scroll again once the
        // width is known.
        scrollTo(currentPage * getWidth(), 0);
    }

    /** Builds the item views again from the adapter. */
    public void refresh() {
        // The drag ends before the views are removed, so no stale view keeps a drag transform or
        // an edge flip.
        endDrag();
        removeAllViews();
        items.clear();
        if (adapter != null) {
            adapter.setEditMode(edit);
            adapter.setEditStartPosition(fixedCount);
            for (int i = 0; i < adapter.getCount(); i++) {
                final View item = adapter.createItemView(i);
                View delete = item.findViewById(R.id.item_delete);
                if (edit && delete != null) {
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is looked up at click time because drags and earlier
                            // deletes move the item. It yields -1 if the item is already gone, and
                            // deleteItem rejects that.
                            deleteItem(items.indexOf(item));
                        }
                    });
                }
                items.add(item);
                // After this loop, items and the adapter share the same order.
                addView(item);
            }
        }
        initPages();
        requestLayout();
    }

    public int getPages() {
        return pages;
    }

    /** Shows the page at once. */
    public void scrollToPage(int page) {
        scroller.forceFinished(true);
        // Stopping the scroller first keeps computeScroll from pulling the view back toward an
        // older target.
        setCurrentPage(clampPage(page));
        scrollTo(currentPage * getWidth(), 0);
    }

    /** Scrolls smoothly to the page. */
    public void snapToPage(int page) {
        setCurrentPage(clampPage(page));
        // Width 1000, scrollX 1300 and page 2 give dx = 700.
        int dx = currentPage * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    private int clampPage(int page) {
        // With 0 pages, min(page, -1) is -1 and the max lifts it to 0.
        return Math.max(0, Math.min(page, pages - 1));
    }

    private void setCurrentPage(int page) {
        // Listeners hear only real changes.
        if (page != currentPage) {
            int from = currentPage;
            currentPage = page;
            if (pageChangedListener != null) {
                pageChangedListener.onPage2Other(from, page);
            }
        }
    }

    private void deleteItem(int index) {
        // This rejects fixed items and the -1 that indexOf returns for an item no longer in the
        // list.
        if (index < fixedCount || index >= items.size()) {
            return;
        }
        int oldPages = pages;
        // The adapter and the views are removed at the same index so the two stay aligned.
        adapter.removeItem(index);
        removeView(items.remove(index));
        // This may move currentPage back when the last page emptied, and setCurrentPage then
        // reports that move.
        initPages();
        if (pages != oldPages && addPageListener != null) {
            addPageListener.onAddOrDeletePage(currentPage, true);
        }
        if (pages != oldPages && pageChangedListener != null) {
            // the page count changed even where the page shown did not
            pageChangedListener.onPage2Other(currentPage, currentPage);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 1080 with 20 px padding on each side gives 1040 / 4 = 260 px cells.
        cellWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight()) / colCount;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        // Items choose their own height, and the tallest one sets the row height for all of them.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        cellHeight = 0;
        for (View item : items) {
            item.measure(childWidthSpec, childHeightSpec);
            cellHeight = Math.max(cellHeight, item.getMeasuredHeight());
        }
        // Rows are capped by the items: 3 items in 4 columns give 1 row, and 0 items give only the
        // padding.
        int rows = Math.min(rowCount, (items.size() + colCount - 1) / colCount);
        int height = rows * cellHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int perPage = colCount * rowCount;
        for (int i = 0; i < items.size(); i++) {
            View item = items.get(i);
            int index = i % perPage;
            // This is the page offset plus column times cellWidth. Item 9 with 8 per page, 4
            // columns, width 1080, padding 20 and cell 260 sits at 1080 + 20 + 260 = 1360.
            int left = (i / perPage) * width + getPaddingLeft() + (index % colCount) * cellWidth;
            int top = getPaddingTop() + (index / colCount) * cellHeight;
            item.layout(left, top, left + item.getMeasuredWidth(), top + item.getMeasuredHeight());
        }
        // The scroll is realigned to the current page only when no snap or swipe is moving it, for
        // example after a size change.
        if (scroller.isFinished() && !swiping) {
            scrollTo(currentPage * width, 0);
        }
        // Layout may give the dragged item a new slot, so its translation is recomputed to keep it
        // under the finger.
        followFinger();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            followFinger();
            // Requests the next frame, which calls computeScroll again until the scroller
            // finishes.
            postInvalidateOnAnimation();
        }
    }

    /** The item index under a point of this view, -1 for none. */
    private int indexAt(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0) {
            return -1;
        }
        // x and y are view coordinates, so the page comes from currentPage and not from the
        // scroll.
        int col = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        // The sign test is needed because casting truncates toward zero: a point 10 px left of the
        // padding would otherwise give column 0.
        if (x < getPaddingLeft() || y < getPaddingTop() || col >= colCount || row >= rowCount) {
            return -1;
        }
        int index = currentPage * colCount * rowCount + row * colCount + col;
        return index < items.size() ? index : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each gesture starts with a fresh tracker.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            recycleVelocity();
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null && !swiping) {
                    checkSwipe(ev);
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            default:
                // Up and cancel, among other actions, drop the pending long press.
                removeCallbacks(longPress);
                break;
        }
        // Until a swipe or long press claims the gesture, children keep getting events such as
        // taps.
        return swiping || longPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // the down went through onInterceptTouchEvent already
            trackVelocity(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down keeps the rest of the gesture coming here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    lastX = x;
                    lastY = ev.getY();
                    dragTo(x, lastY);
                    return true;
                }
                if (!swiping) {
                    checkSwipe(ev);
                }
                if (swiping) {
                    // A finger moving left lowers x and raises scrollX. With 3 pages of width 1000
                    // the scroll stays within 0 to 2000.
                    int max = Math.max(0, (pages - 1) * getWidth());
                    int scrollX = (int) Math.max(0, Math.min(max, getScrollX() + lastX - x));
                    scrollTo(scrollX, 0);
                }
                lastX = x;
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragView != null) {
                    endDrag();
                    requestLayout();
                } else if (swiping) {
                    // Velocity is in pixels per second, and a positive value means the finger
                    // moved right, toward the previous page.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int target;
                    if (velocity > minFlingVelocity) {
                        target = currentPage - 1;
                    } else if (velocity < -minFlingVelocity) {
                        target = currentPage + 1;
                    } else {
                        // A slow release goes to the nearest page: scrollX 1600 at width 1000
                        // rounds 1.6 up to page 2.
                        target = Math.round(getScrollX() / (float) Math.max(1, getWidth()));
                    }
                    // Cleared before the snap so that onLayout realigns the scroll again once the
                    // snap ends.
                    swiping = false;
                    snapToPage(target);
                }
                recycleVelocity();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = lastY = ev.getY();
        longPressed = false;
        // A down on a moving grid stops the animation and counts at once as a swipe, so the finger
        // takes over without first passing the slop.
        swiping = !scroller.isFinished();
        if (swiping) {
            scroller.abortAnimation();
        }
        removeCallbacks(longPress);
        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
    }

    private void checkSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Only a move that is mostly horizontal and past the slop becomes a swipe, and the parent
        // is then kept from taking the gesture.
        if (dx > touchSlop && dx > dy) {
            swiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A move past the slop in either direction cancels the long press.
        if (dx > touchSlop || dy > touchSlop) {
            removeCallbacks(longPress);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // The tracker is obtained lazily and released by recycleVelocity at the end of each
            // gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startDrag(int index) {
        dragIndex = index;
        dragView = items.get(index);
        // grabX is the finger's offset inside the item in content coordinates: downX 100, scrollX
        // 1080 and left 1100 give 80.
        grabX = downX + getScrollX() - dragView.getLeft();
        grabY = downY - dragView.getTop();
        // bringToFront draws the item above its neighbours.
        dragView.bringToFront();
        dragView.setScaleX(1.1f);
        dragView.setScaleY(1.1f);
        dragView.setAlpha(0.8f);
        // The parent is kept from intercepting the drag as it leaves the item.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void dragTo(float x, float y) {
        followFinger();
        int target = indexAt(x, y);
        // This catches an empty slot inside the grid. With 10 items on page 1, slot 5 would be
        // index 13, so indexAt gives -1 and the target becomes 9.
        if (target < 0 && y >= getPaddingTop() && y < getPaddingTop() + rowCount * cellHeight
                && x >= getPaddingLeft() && x < getPaddingLeft() + colCount * cellWidth) {
            // past the last item of the last page
            target = items.size() - 1;
        }
        // Fixed positions are never targets. The adapter and items move together, and dragIndex
        // follows the item.
        if (target >= fixedCount && target != dragIndex) {
            adapter.moveItem(dragIndex, target);
            items.add(target, items.remove(dragIndex));
            dragIndex = target;
            requestLayout();
        }
        // The edge zone is a third of a cell: with 260 px cells, the outer 86 px on each side.
        int edge = cellWidth / 3;
        int direction = x < edge && currentPage > 0 ? -1
                : x > getWidth() - edge && currentPage < pages - 1 ? 1 : 0;
        // Changing zone cancels a pending flip. After a flip flipDirection is 0 again, so the next
        // move still held at the edge schedules another one.
        if (direction != flipDirection) {
            removeCallbacks(edgeFlip);
            flipDirection = direction;
            if (direction != 0) {
                postDelayed(edgeFlip, EDGE_FLIP_DELAY);
            }
        }
    }

    /** Keeps the dragged item under the finger, wherever its slot is. */
    private void followFinger() {
        if (dragView != null) {
            // The translation is the finger's content x minus the grab offset minus the slot's
            // left, so the item stays under the finger as the page scrolls.
            dragView.setTranslationX(lastX + getScrollX() - grabX - dragView.getLeft());
            dragView.setTranslationY(lastY - grabY - dragView.getTop());
        }
    }

    private void endDrag() {
        // Dropping the pending flip keeps the page from turning after the drag has ended.
        removeCallbacks(edgeFlip);
        flipDirection = 0;
        if (dragView != null) {
            dragView.setTranslationX(0);
            dragView.setTranslationY(0);
            dragView.setScaleX(1f);
            dragView.setScaleY(1f);
            dragView.setAlpha(1f);
        }
        dragView = null;
        dragIndex = -1;
    }
}
