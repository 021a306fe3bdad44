/*
 * Implements swipe-to-close for an Activity. attachToActivity moves the decor view's first child
 * into this FrameLayout. onInterceptTouchEvent watches a touch that starts in the left edge strip
 * and claims it once it moves right past the touch slop, farther than it moves vertically.
 * onTouchEvent then moves the content with the finger and, on release, either animates it out and
 * finishes the Activity or animates it back. Both handlers share the tracking and dragging flags,
 * the down point and one VelocityTracker.
 */
package com.braranor.commonview.swipe;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * desc   : Wraps an Activity's content. A drag that starts at the left edge moves the content to the
 *          right; released past a third of the width (or flung right) it slides out and the
 *          Activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * On a 1080-pixel-wide layout, the content must be past 360 pixels to finish without a fling.
     */
    private static final float FINISH_FRACTION = 1f / 3;
    private static final int EDGE_DP = 20;
    private static final int FLING_DP_PER_SECOND = 1000;
    private static final int SETTLE_MS = 250;

    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private boolean dragging;
    private boolean tracking;
    private float downX, downY;
    private final int edgeSize;
    private final int touchSlop;
    private final float flingVelocity;
    private VelocityTracker velocityTracker;

    public SwipeBackLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded: at density 2.625 the 20dp edge gives 52.5 + 0.5,
        // truncated to 53 pixels.
        edgeSize = (int) (EDGE_DP * density + 0.5f);
        // Pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent; at density 2 a
        // fling needs more than 2000 px/s.
        flingVelocity = FLING_DP_PER_SECOND * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the decor view's content into this layout, which then takes its place.
     */
    public void attachToActivity(Activity activity) {
        // Later calls do nothing, so the content is wrapped only once.
        if (this.activity != null) return;
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child must leave the decor before addView because a view can have only one parent;
        // the decor then holds this layout in its place.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down within edgeSize pixels of the left edge can start a swipe, and each
                // new down resets the flags and the velocity history.
                tracking = ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    trackVelocity(ev, false);
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // A vertical move past the slop, seen before any qualifying rightward move,
                    // gives up this touch and leaves it to the children.
                    if (dx > touchSlop && dx > Math.abs(dy)) {
                        dragging = true;
                    } else if (Math.abs(dy) > touchSlop) {
                        tracking = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        // Returning true takes the rest of the gesture from the children, which get ACTION_CANCEL,
        // and sends later events to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down, so only an edge touch is claimed here.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                trackVelocity(ev, false);
                dragging = true;
                // The translation is clamped at 0, so the content never moves left of its place.
                contentView.setTranslationX(Math.max(0, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                trackVelocity(ev, false);
                velocityTracker.computeCurrentVelocity(1000);
                boolean fling = velocityTracker.getXVelocity() > flingVelocity;
                // Only ACTION_UP can finish, and a cancel always slides back. For example, with
                // width 1080 a translation of 400 is past 360 and finishes even at low speed.
                boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (fling || contentView.getTranslationX() > getWidth() * FINISH_FRACTION);
                dragging = false;
                tracking = false;
                // The tracker is returned to the pool and nulled, so trackVelocity obtains a fresh
                // one for the next gesture.
                velocityTracker.recycle();
                velocityTracker = null;
                settle(finish);
                return true;
        }
        return false;
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        // A restart drops earlier movements, so the velocity reflects only the current gesture.
        if (restart && velocityTracker != null) velocityTracker.clear();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void settle(final boolean finish) {
        contentView.animate().translationX(finish ? getWidth() : 0).setDuration(SETTLE_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the 250 ms slide. The isFinishing check skips a finish
                        // already under way, and the zero transition keeps an exit animation from
                        // playing over content that has already slid out.
                        if (finish && !activity.isFinishing()) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                }).start();
    }
}
