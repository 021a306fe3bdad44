/*
 * Stand-in for the MagicIndicator tab-strip library (not served by any registry), under the package
 * that the app names. Small own implementation of the members the app calls.
 */
package com.braranor.commonview.tablayout;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * A title that shrinks to MIN_SCALE and fades to the normal colour as its page is left, and grows
 * back to full size and the selected colour as its page is entered.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    /** selected: 0 = not selected at all, 1 = fully selected. */
    private void apply(float selected) {
        setTextColor((Integer) ARGB.evaluate(selected, mNormalColor, mSelectedColor));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * selected;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        apply(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        apply(0f);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        apply(1f - leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        apply(enterPercent);
    }
}
