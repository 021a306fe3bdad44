/*
 * Builds the view animations used by the bookmark and history lists, each lasting DURATION
 * milliseconds. The end of each animation is reported through EndListener, which forwards
 * onAnimationEnd to an AnimationEndCallback and ignores a null one. collapseView also restores the
 * view's height after its callback runs.
 */
package com.braranor.bookmark.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * The list animations of the bookmark and history screens.
 */
public class AnimationHelper {
    private static final long DURATION = 300;

    /**
     * Rows fade in and slide down into place one after another.
     */
    public static LayoutAnimationController createLayoutAnimation() {
        // Passing true makes the fade and the slide share the set's interpolator, so both move in
        // step.
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(DURATION);
        set.addAnimation(alpha);
        // The Y offset runs from -1 to 0 of the row's own height, so each row starts one row
        // height above its place.
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        translate.setDuration(DURATION);
        set.addAnimation(translate);
        // The delay of 0.2 is a fraction of the duration, so each next row starts 0.2 × 300 = 60
        // ms after the one before it.
        return new LayoutAnimationController(set, 0.2f);
    }

    /**
     * Shrinks the view's height to nothing, then calls back and gives the view its old height
     * again, so a recycled row shows at full size.
     */
    public static void collapseView(final View view, final AnimationEndCallback callback) {
        // Read before the animation starts; a view not yet measured gives 0 and collapses from
        // nothing.
        final int initialHeight = view.getMeasuredHeight();
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int oldHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (params != null) {
                    // Height shrinks linearly with the interpolated time; for example, 200 px at
                    // 0.25 gives 150. At 1 or beyond it is set to exactly 0. Without layout params
                    // the view keeps its size, but the callback still fires at the end.
                    params.height = interpolatedTime >= 1 ? 0 : initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        animation.setAnimationListener(new EndListener(new AnimationEndCallback() {
            @Override
            public void onAnimationEnd() {
                // The callback runs while the row is still collapsed. The oldHeight restored
                // afterwards may be WRAP_CONTENT rather than a pixel size.
                if (callback != null) {
                    callback.onAnimationEnd();
                }
                if (params != null) {
                    params.height = oldHeight;
                    view.requestLayout();
                }
            }
        }));
        view.startAnimation(animation);
    }

    /**
     * An alpha animation from one opacity to another that calls back when it ends.
     */
    public static Animation createFadeAnimation(float fromAlpha, float toAlpha, AnimationEndCallback callback) {
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new EndListener(callback));
        return animation;
    }

    private static class EndListener implements Animation.AnimationListener {
        private final AnimationEndCallback callback;

        EndListener(AnimationEndCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (callback != null) {
                callback.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
