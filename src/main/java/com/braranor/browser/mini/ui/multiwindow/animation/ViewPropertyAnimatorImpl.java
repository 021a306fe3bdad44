/*
 * Animates translation and scale of one view by queueing property changes and starting a single
 * ValueAnimator for them on the view's next posted run. Each setter records the property's current
 * value and the distance to its target, and queueProperty reposts one runnable, so setter calls
 * made in the same pass share one animator. startAnimations moves the queued ops into a map keyed
 * by that animator. The shared event listener reads that map on each frame, writes start plus
 * delta times fraction back through ViewProperties, and drops the entry when the animator ends. A
 * new request for a property that is already running strips it from the older animator, and
 * cancels that animator once it has nothing left to animate.
 */
package com.braranor.browser.mini.ui.multiwindow.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class ViewPropertyAnimatorImpl extends ViewPropertyAnimator {
    /**
     * Bits 1 through 256 (0x1ff is 511). An animation touching any of these invalidates the view
     * an extra time on each update, before the values are written.
     */
    private static final int TRANSFORM_MASK = 0x1ff;

    /**
     * One queued change: a property bit, the value read when it was queued, and the distance to
     * the target. The value at fraction f is startValue + delta * f.
     */
    private final static class PropertyOp {
        int property;
        float startValue, delta;

        PropertyOp(final int property, final float startValue, final float delta) {
            this.property = property;
            this.startValue = startValue;
            this.delta = delta;
        }
    }

    /**
     * Held weakly so a running animation does not keep the view alive. Every use checks for null
     * and then skips posting or invalidating.
     */
    private final  WeakReference<View> viewRef;
    private long duration;
    /**
     * The has-flags let startAnimations leave the ValueAnimator's own defaults in place for any
     * setting that was never given.
     */
    private boolean hasDuration = false;
    private long startDelay = 0;
    private boolean hasStartDelay = false;
    private Interpolator interpolator;
    private boolean hasInterpolator = false;

    /**
     * Outer listener that AnimatorEventListener forwards every callback to. It is cleared once the
     * last running animator ends, so it must be set again before the next animation.
     */
    private Animator.AnimatorListener listener = null;
    private AnimatorEventListener eventListener = new AnimatorEventListener();
    /**
     * All property reads and writes go through this wrapper rather than through the view itself.
     */
    private final ViewProperties viewProperties;

    ViewPropertyAnimatorImpl(final View view) {
        this.viewRef = new WeakReference(view);
        this.viewProperties = ViewProperties.wrap(view);
    }

    @Override
    public ViewPropertyAnimator setDuration(final long duration) {
        // Zero is accepted. Only a negative duration is rejected, and it is rejected before any
        // field changes.
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
        this.hasDuration = true;
        this.duration = duration;
        return this;
    }

    @Override
    public ViewPropertyAnimator setInterpolator(final Interpolator interpolator) {
        this.hasInterpolator = true;
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public ViewPropertyAnimator setListener(final Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewPropertyAnimator translationX(final float value) {
        // The bits 1, 2, 4 and 8 passed by these setters must match the cases in applyProperty and
        // getPropertyValue.
        this.animateProperty(1, value);
        return this;
    }

    @Override
    public ViewPropertyAnimator translationY(final float value) {
        this.animateProperty(2, value);
        return this;
    }

    @Override
    public ViewPropertyAnimator scaleX(final float value) {
        this.animateProperty(4, value);
        return this;
    }

    @Override
    public ViewPropertyAnimator scaleY(final float value) {
        this.animateProperty(8, value);
        return this;
    }

    /**
     * Posted to the view by queueProperty. Removing and reposting it before each post means
     * several setter calls in one pass start only one animator.
     */
    private Runnable updateRunnable = new Runnable() {
        public void run() {
            startAnimations();
        }
    };

    /**
     * Ops owned by one started animator, plus the OR of their property bits, so membership can be
     * tested without scanning the list.
     */
    private static class PendingAnimation {
        int propertyMask;
        ArrayList<PropertyOp> operations;

        PendingAnimation(int propertyMask, ArrayList<PropertyOp> operations) {
            this.propertyMask = propertyMask;
            this.operations = operations;
        }

        /**
         * Removes the first op for the given bit and clears that bit. It returns false when the
         * bit is not in the mask. Example: mask 5 (translation X and scale X) minus bit 1 leaves
         * mask 4 and returns true.
         */
        boolean removeOperation(int property) {
            if ((propertyMask & property) != 0 && operations != null) {
                int count = operations.size();
                for (int i = 0; i < count; ++i) {
                    PropertyOp op = operations.get(i);
                    if (op.property == property) {
                        operations.remove(i);
                        propertyMask &= ~property;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Maps each started animator to its ops. Entries are put in by startAnimations before start
     * and removed in onAnimationEnd, and the listener looks up per-animator state here.
     */
    private HashMap<Animator, PendingAnimation> pendingAnimations = new HashMap<Animator, PendingAnimation>();

    /**
     * One instance serves every animator this object starts, telling them apart by the animator
     * passed to each callback.
     */
    private class AnimatorEventListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        public void onAnimationStart(Animator animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        public void onAnimationCancel(Animator animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
        }

        public void onAnimationRepeat(Animator animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            // Cancelled animators also arrive here, because ValueAnimator calls onAnimationEnd
            // after onAnimationCancel, so their entries are removed as well.
            pendingAnimations.remove(animation);
            if (pendingAnimations.isEmpty()) {
                listener = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // The entry was put into the map before start(), so it is present for each update of
            // that animator until onAnimationEnd removes it.
            PendingAnimation pendingAnimation = pendingAnimations.get(animation);
            if ((pendingAnimation.propertyMask & TRANSFORM_MASK) != 0) {
                View v = viewRef.get();
                if (v != null) {
                    v.invalidate();
                }
            }
            ArrayList<PropertyOp> ops = pendingAnimation.operations;
            if (ops != null) {
                int count = ops.size();
                for (int i = 0; i < count; ++i) {
                    PropertyOp op = ops.get(i);
                    // Example: start 0, delta 100 and fraction 0.25 give 25.
                    float value = op.startValue + (op.delta * fraction);
                    applyProperty(op.property, value);
                }
            }
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Ops queued since the last start. startAnimations clones and then clears the list, so each op
     * belongs to one animator only.
     */
    ArrayList<PropertyOp> pendingOps = new ArrayList<PropertyOp>();


    private void startAnimations() {
        // Only the animated fraction of this animator is used, never its value.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
        // Cloning before clearing lets new setter calls refill pendingOps without touching the
        // list this animator now owns.
        ArrayList<PropertyOp> operationsToAnimate = (ArrayList<PropertyOp>) pendingOps.clone();
        pendingOps.clear();
        int propertyMask = 0;
        int propertyCount = operationsToAnimate.size();
        // Example: ops for translation X (1) and scale Y (8) give mask 9.
        for (int i = 0; i < propertyCount; ++i) {
            PropertyOp op = operationsToAnimate.get(i);
            propertyMask |= op.property;
        }

        pendingAnimations.put(animator, new PendingAnimation(propertyMask, operationsToAnimate));

        animator.addUpdateListener(eventListener);
        animator.addListener(eventListener);
        // Only settings that were explicitly set are copied. Otherwise the animator keeps its
        // defaults.
        if (this.hasStartDelay) {
            animator.setStartDelay(this.startDelay);
        }
        if (this.hasDuration) {
            animator.setDuration(this.duration);
        }
        if (this.hasInterpolator) {
            animator.setInterpolator(this.interpolator);
        }
        animator.start();
    }

    private void animateProperty(int property, float value) {
        // The delta is fixed at queue time, so the animation runs from this value even if the
        // property changes before it starts. Example: current scale 1 and target 0.5 give start 1
        // and delta -0.5.
        float originalValue = getPropertyValue(property);
        queueProperty(property, originalValue, value - originalValue);
    }

    private void queueProperty(int property, float value, float delta) {
        // Each running animator that still animates this property loses its op. The scan stops at
        // the first animator left with no properties, and only that one is cancelled.
        if (pendingAnimations.size() > 0) {
            Animator canceledAnim = null;
            Set<Animator> animatorSet = pendingAnimations.keySet();
            for (Animator runningAnim : animatorSet) {
                PendingAnimation anim = pendingAnimations.get(runningAnim);
                if (anim.removeOperation(property) && anim.propertyMask == 0) {
                    canceledAnim = runningAnim;
                    break;
                }
            }
            if (canceledAnim != null) {
                // Cancel runs after the loop because its end callback removes the entry from
                // pendingAnimations, which would disturb the key set being iterated.
                canceledAnim.cancel();
            }
        }
        PropertyOp op = new PropertyOp(property, value, delta);
        pendingOps.add(op);
        View v = viewRef.get();
        // With the view gone nothing is posted, so the op stays queued and no animator starts.
        if (v != null) {
            v.removeCallbacks(updateRunnable);
            v.post(updateRunnable);
        }
    }

    // Each property is a single bit; the bits below 512 are covered by TRANSFORM_MASK.
    private void applyProperty(final int property, final float value) {
        // Bits with no case are ignored. Bits 16 to 512 have cases here, though only the four
        // setters above queue any properties.
        switch (property) {
            case 1:
                this.viewProperties.setTranslationX(value);
                break;
            case 2:
                this.viewProperties.setTranslationY(value);
                break;
            case 4:
                this.viewProperties.setScaleX(value);
                break;
            case 8:
                this.viewProperties.setScaleY(value);
                break;
            case 16:
                this.viewProperties.setRotation(value);
                break;
            case 32:
                this.viewProperties.setRotationX(value);
                break;
            case 64:
                this.viewProperties.setRotationY(value);
                break;
            case 128:
                this.viewProperties.setX(value);
                break;
            case 256:
                this.viewProperties.setY(value);
                break;
            case 512:
                this.viewProperties.setAlpha(value);
                break;
        }
    }

    private float getPropertyValue(final int property) {
        // An unknown bit reads as 0, which would make the delta equal to the target itself.
        float value = 0.0F;

        switch (property) {
            case 1:
                value = this.viewProperties.getTranslationX();
                break;
            case 2:
                value = this.viewProperties.getTranslationY();
                break;
            case 4:
                value = this.viewProperties.getScaleX();
                break;
            case 8:
                value = this.viewProperties.getScaleY();
                break;
            case 16:
                value = this.viewProperties.getRotation();
                break;
            case 32:
                value = this.viewProperties.getRotationX();
                break;
            case 64:
                value = this.viewProperties.getRotationY();
                break;
            case 128:
                value = this.viewProperties.getX();
                break;
            case 256:
                value = this.viewProperties.getY();
                break;
            case 512:
                value = this.viewProperties.getAlpha();
                break;
        }
        return value;
    }

}
