package com.braranor.bookmark.animation;

/**
 * Told when an animation built by AnimationHelper has finished.
 */
public interface AnimationEndCallback {
    /**
     * Runs each time the animation it was given to ends.
     */
    void onAnimationEnd();
}
