/*
 * NestedScrollView that adds an elastic pull at its top and bottom edges by scrolling its first
 * child, then springs the child back after release. Touches from both onInterceptTouchEvent and
 * onTouchEvent go through doTouchEvent. At an edge, a move scrolls the child by 0.4 of the
 * finger's travel. On release, a Handler steps the child's offset back toward zero every 20 ms. If
 * a BounceListener is set, it hears at most once per gesture which way the first pull went while
 * the view itself sits at scroll position zero.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class QQScrollView extends NestedScrollView {

    // 回弹高度控制
    private static final int MAX_SCROLL_HEIGHT = 600;
    private static final int MSG_REST_POSITION = 1; // 消息类型
    // 是否处于松手回弹状态
    private boolean mTouchStop = false;
    private float mTouchY; // 当前手指Y坐标 。按下坐标
    private static final float SCROLL_RATIO = 0.4f; // 实际滑动距离与手指滑动距离比
    private View mChildRootView; // 子VIEW
    private int mScrollY = 0; // 相对于初始位置滑动距离
    /**
     * Step taken per spring-back tick, set on release with the same sign as mScrollY.
     */
    private int mScrollDy = 0;
    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_BOTTOM = 1;

    /**
     * True once the listener has been told about the current gesture; ACTION_DOWN clears it.
     */
    boolean isFirst;
    public QQScrollView(Context context) {
        super(context);
        init();
    }

    public QQScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QQScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 关闭系统的越界滚动效果
     */
    private void init() {
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Each tick subtracts the step and clamps to zero on overshoot. It reschedules itself only
     * while mTouchStop is still true, so a new move stops the loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_REST_POSITION == msg.what) {
                // 到达了
                if (mScrollY == 0) {
                    // 停止了移动
                    return;
                } else {
                    if (mTouchStop) {
                        mScrollY = mScrollY - mScrollDy; // 不断向初始位置递减
                        // Example: release at 25 gives a step of 2, so the offset runs 23, 21 … 1,
                        // then -1 is clamped to 0. The next tick sees 0 and stops.
                        if (mScrollDy < 0 && mScrollY > 0 || mScrollDy > 0
                                && mScrollY < 0) {
                            // 修正
                            mScrollY = 0;
                        }
                        mChildRootView.scrollTo(0, mScrollY);
                        // 每20毫秒发送一次
                        mHandler.sendEmptyMessageDelayed(MSG_REST_POSITION, 20);
                    }
                }
            }
        }

    };

    /**
     * 布局解析完成后取第一个子控件。
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is moved. Without a child, the null checks in the touch methods
        // skip the bounce entirely.
        if (getChildCount() > 0) {
            mChildRootView = getChildAt(0);
        }
    }

    /**
     * 拦截touch事件。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mChildRootView != null) {
            doTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理touch事件。
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mChildRootView != null) {
            doTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * touch事件核心方法
     */
    private void doTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                isFirst = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // deltaY is positive when the finger moves up. mTouchY is updated on every move,
                // so each event uses only its own travel.
                int deltaY = (int) (mTouchY - y);
                mTouchY = y;
                // 准备移动ScrollView里的子View
                if (isNeedMove()) {
                    int scrollY = mChildRootView.getScrollY();
                    // 这里对最大移动进行一定的限制
                    if (scrollY < MAX_SCROLL_HEIGHT && scrollY > -MAX_SCROLL_HEIGHT) {
                        // For example, a finger moving up 10 px gives a deltaY of 10, and the
                        // child scrolls by 4.
                        int realDy = (int) (deltaY * SCROLL_RATIO);
                        mChildRootView.scrollBy(0, realDy); // 改变子View的Y的值，让其滚动。
                        // Deltas from -2 to 2 do not fire the listener. It fires only while this
                        // view's own scroll position is zero, and only once per gesture.
                        if (!isFirst && getScrollY() == 0 && listener != null) {
                            if (deltaY > 2) {
                                listener.onBounce(DIRECTION_UP);
                                isFirst = true;
                            } else if (deltaY < -2) {
                                listener.onBounce(DIRECTION_BOTTOM);
                                isFirst = true;
                            }
                        }
                        // Clearing the flag ends any spring-back still running, because the
                        // handler then stops rescheduling.
                        mTouchStop = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mScrollY = mChildRootView.getScrollY();
                if (0 != mScrollY) {
                    // 开启快速回弹
                    mTouchStop = true;
                    // 计算每次快速移动的距离
                    mScrollDy = (int) (mScrollY / 10.0f);
                    if (mScrollDy == 0) {
                        mScrollDy = mScrollY > 0 ? 1 : -1;
                    }
                    // 先发送消息给自己，处理。
                    mHandler.sendEmptyMessage(MSG_REST_POSITION);
                }
                break;
            default:
                break;
        }
    }

    private BounceListener listener;

    /**
     * True only at the top (0) or exactly at the bottom. For example, a 1500 px child inside a
     * 1000 px view has its bottom at 500.
     */
    private boolean isNeedMove() {
        // 获取控件内容高度
        int offsetHeight = mChildRootView.getMeasuredHeight();
        // 获取ScrollView自身高度
        int height = getHeight();
        int offsetScrollY = offsetHeight - height; // 算出一个偏移量
        // 不能忽略头部回弹
        int scrollY = getScrollY(); // 滑动到的位置
        if (scrollY == 0 || scrollY == offsetScrollY) {
            return true;
        }
        return false;
    }

    /**
     * Passing null turns off bounce notifications, since doTouchEvent checks for null.
     */
    public void setBounceListener(BounceListener bounceListener) {
        listener = bounceListener;
    }

    public interface BounceListener {
        void onBounce(int direction);
    }

}
