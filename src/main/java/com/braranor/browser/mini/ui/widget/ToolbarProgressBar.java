/*
 * A progress bar that animates early progress: showAndAnimate climbs from 0 to 80 over 1800 ms
 * with deceleration, and real progress replaces it only once it exceeds 80. hideBar and
 * finishProgress both cancel the animation and drop it, so a later showAndAnimate builds a new
 * one.
 */
package com.braranor.browser.mini.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class ToolbarProgressBar extends ProgressBar {

    private ValueAnimator progressAnimator;

    public ToolbarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAndAnimate(){
        setVisibility( View.VISIBLE );

        // An existing animator is left running, so repeated calls during one load do not restart
        // the bar from 0.
        if( progressAnimator == null ) {
            progressAnimator= ValueAnimator.ofInt(0, 80);
            progressAnimator.setDuration(1800);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    setProgress( value );
                }
            });
            progressAnimator.start();
        }
    }

    public void hideBar(){
        setVisibility( View.GONE );

        if( progressAnimator != null ){
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    public void finishProgress(int progress){
        // Example: 60 is ignored while the animation continues; 95 sets the bar and stops the
        // animation, and a later 70 is still ignored because it does not exceed 80.
        if( progress > 80 ) {
            setProgress(progress);

            if( progressAnimator != null ){
                progressAnimator.cancel();
                progressAnimator = null;
            }
        }
    }

}
