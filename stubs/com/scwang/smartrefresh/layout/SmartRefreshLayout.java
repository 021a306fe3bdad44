// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the pull-to-refresh calls this app makes.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by any registry): the
 * calls this app makes. It wraps one content view. Pulling the content down where it cannot
 * scroll up drags the header (a spinner) into view; pulling it up at its end drags the footer.
 * Released past its full height, the header starts a refresh (OnRefreshListener) and the footer a
 * load-more (OnLoadMoreListener), held open until finishRefresh/finishLoadMore; otherwise it
 * springs back. Each step of a drag or spring-back goes to the OnMultiPurposeListener.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 250;

    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private float headerMaxDragRate = 2.5f;
    private float footerMaxDragRate = 2.5f;
    private Indicator header;
    private Indicator footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private boolean pulling;
    private float downX;
    private float downY;
    private int spinner;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (100 * density);
        footerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = new Indicator(getContext());
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        footer = new Indicator(getContext());
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, footerHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        moveSpinner(0, false);
    }

    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    public SmartRefreshLayout setFooterMaxDragRate(float rate) {
        footerMaxDragRate = rate;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    public boolean autoRefresh() {
        if (refreshing || loading || content == null) {
            return false;
        }
        refreshing = true;
        animateTo(headerHeight, new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true, false);
    }

    /**
     * success is ignored in this stub, so a failed refresh closes like a successful one;
     * SmartRefreshLayout hands it to the header, which can show the failure.
     */
    public RefreshLayout finishRefresh(int delayed, final boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SmartRefreshLayout.this.noMoreData = noMoreData;
                if (refreshing) {
                    refreshing = false;
                    animateTo(0, null);
                }
            }
        }, delayed);
        return this;
    }

    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    /**
     * success is ignored here too, so a failed load-more closes like a successful one;
     * SmartRefreshLayout hands it to the footer.
     */
    public RefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SmartRefreshLayout.this.noMoreData = noMoreData;
                if (loading) {
                    loading = false;
                    animateTo(0, null);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            checkPull(ev);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    checkPull(ev);
                }
                if (pulling) {
                    // The drag follows the finger linearly at half its travel and stops hard at
                    // the max drag rate, whereas SmartRefreshLayout damps the offset so it slows
                    // as it nears that limit.
                    float offset = (ev.getY() - downY) * DRAG_RATE;
                    offset = Math.min(offset, headerHeight * headerMaxDragRate);
                    offset = Math.max(offset, -footerHeight * footerMaxDragRate);
                    moveSpinner((int) offset, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void checkPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (content == null || refreshing || loading || Math.abs(dy) <= touchSlop
                || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
            return;
        }
        pulling = dy > 0 ? !content.canScrollVertically(-1) : !content.canScrollVertically(1);
        if (pulling) {
            // the drag is measured from here on
            downY = ev.getY();
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    private void release() {
        if (spinner >= headerHeight && refreshListener != null) {
            refreshing = true;
            animateTo(headerHeight, null);
            refreshListener.onRefresh(this);
        } else if (spinner <= -footerHeight && loadMoreListener != null && !noMoreData) {
            loading = true;
            animateTo(-footerHeight, null);
            loadMoreListener.onLoadMore(this);
        } else {
            animateTo(0, null);
        }
    }

    private void animateTo(int target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null && !cancelled) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private void moveSpinner(int value, boolean isDragging) {
        int last = spinner;
        spinner = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(value - headerHeight);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(value + footerHeight);
        if (multiPurposeListener == null) {
            return;
        }
        if (value > 0 || last > 0) {
            multiPurposeListener.onHeaderMoving(header, isDragging, Math.max(value, 0) / (float) headerHeight,
                    Math.max(value, 0), headerHeight, (int) (headerHeight * headerMaxDragRate));
        }
        if (value < 0 || last < 0) {
            multiPurposeListener.onFooterMoving(footer, isDragging, Math.max(-value, 0) / (float) footerHeight,
                    Math.max(-value, 0), footerHeight, (int) (footerHeight * footerMaxDragRate));
        }
    }

    /** The header and the footer: a spinner. */
    private static class Indicator extends ProgressBar implements RefreshHeader, RefreshFooter {
        Indicator(Context context) {
            super(context);
            setIndeterminate(true);
        }
    }
}
