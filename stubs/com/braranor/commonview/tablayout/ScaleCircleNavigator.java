/*
 * Stand-in for the MagicIndicator tab-strip library (not served by any registry), under the package
 * that the app names. Small own implementation of the members the app calls.
 */
package com.braranor.commonview.tablayout;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view. The selected dot is larger and in the selected
 * colour; during a page scroll the two dots involved grow and shrink. Tapping a dot reports its
 * index.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private int mCircleCount;
    private int mNormalCircleColor = 0xFFCCCCCC;
    private int mSelectedCircleColor = 0xFF888888;
    private final float mMinRadius;
    private final float mMaxRadius;
    private final float mCircleSpacing;
    private final int mTouchSlop;
    private float[] mFractions = new float[0];
    private int mCurrentIndex;
    private float mDownX, mDownY;
    private OnCircleClickListener mCircleClickListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Radii and spacing are fixed at 3, 4 and 8 dp here. The library has setters for the
        // minimum radius, the maximum radius and the spacing between dots.
        mMinRadius = 3 * density;
        mMaxRadius = 4 * density;
        mCircleSpacing = 8 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        mFractions = new float[count];
        if (mCurrentIndex < count) mFractions[mCurrentIndex] = 1f;
        requestLayout();
    }

    public void setNormalCircleColor(int color) {
        mNormalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        mSelectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mCircleCount * 2 * mMaxRadius + Math.max(0, mCircleCount - 1) * mCircleSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mMaxRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float startX() {
        float rowWidth = mCircleCount * 2 * mMaxRadius + Math.max(0, mCircleCount - 1) * mCircleSpacing;
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
    }

    private float centerX(int index) {
        return startX() + mMaxRadius + index * (2 * mMaxRadius + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            float f = mFractions[i];
            mPaint.setColor((Integer) ARGB.evaluate(f, mNormalCircleColor, mSelectedCircleColor));
            canvas.drawCircle(centerX(i), cy, mMinRadius + (mMaxRadius - mMinRadius) * f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCircleClickListener == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
                    int nearest = -1;
                    float best = Float.MAX_VALUE;
                    for (int i = 0; i < mCircleCount; i++) {
                        float d = Math.abs(centerX(i) - event.getX());
                        if (d < best) {
                            best = d;
                            nearest = i;
                        }
                    }
                    if (nearest >= 0) mCircleClickListener.onClick(nearest);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (int i = 0; i < mCircleCount; i++) {
            mFractions[i] = i == position ? 1f - positionOffset : i == position + 1 ? positionOffset : 0f;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }
}
