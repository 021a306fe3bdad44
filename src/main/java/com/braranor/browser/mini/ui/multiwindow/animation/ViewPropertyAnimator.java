package com.braranor.browser.mini.ui.multiwindow.animation;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.WeakHashMap;

/**
 * Chainable animator of a view's translation and scale. One animator is kept per view, so a new
 * batch takes over the properties that a running one still drives.
 */
public abstract class ViewPropertyAnimator {
    /**
     * The map holds its keys weakly, so the map alone keeps no view alive. WeakHashMap is not
     * synchronized, so use it from one thread.
     */
    private static final WeakHashMap<View, ViewPropertyAnimator> ANIMATORS = new WeakHashMap<>();

    /**
     * Repeated calls for the same view return the same instance.
     */
    public static ViewPropertyAnimator animate(View view) {
        ViewPropertyAnimator animator = ANIMATORS.get(view);
        if (animator == null) {
            animator = new ViewPropertyAnimatorImpl(view);
            ANIMATORS.put(view, animator);
        }
        return animator;
    }

    public abstract ViewPropertyAnimator setDuration(long duration);

    public abstract ViewPropertyAnimator setInterpolator(Interpolator interpolator);

    public abstract ViewPropertyAnimator setListener(Animator.AnimatorListener listener);

    public abstract ViewPropertyAnimator translationX(float value);

    public abstract ViewPropertyAnimator translationY(float value);

    public abstract ViewPropertyAnimator scaleX(float value);

    public abstract ViewPropertyAnimator scaleY(float value);
}
