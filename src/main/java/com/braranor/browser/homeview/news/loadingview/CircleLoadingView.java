/*
 * A spinner view that centers one image and rotates it endlessly, with the image, turn time and
 * direction set by XML attributes. The constructor builds the animation and starts it, so the view
 * spins from inflation. The start() and stop() methods toggle visibility and the animation, using
 * mLoading to ignore repeated calls. Window visibility changes pause and resume the spin without
 * touching mLoading.
 */
package com.braranor.browser.homeview.news.loadingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braranor.browser.homeview.R;

public class CircleLoadingView extends RelativeLayout{
    private Animation mImageViewAnimation;
    private ImageView mImageView;
    private boolean mLoading;

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The turn time defaults to 1000 ms and the direction to clockwise; the TypedArray is
        // recycled once all three values are read.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CircleLoadingView);
        Drawable src = ta.getDrawable(R.styleable.CircleLoadingView_src);
        Integer duration = ta.getInteger(R.styleable.CircleLoadingView_loading_duration,1000);

        boolean clockDirection = ta.getBoolean(R.styleable.CircleLoadingView_clock_direction,true);
        ta.recycle();

        this.setGravity(Gravity.CENTER);

        LayoutParams super_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        super_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mImageViewAnimation = createRotateAnimation(clockDirection,duration);

        mImageView = new ImageView(context);
        mImageView.setLayoutParams(super_lp);
        mImageView.setImageDrawable(src);
        // The spin begins here and mLoading is set true below, so a first start() call does
        // nothing until stop() has run.
        mImageView.startAnimation(mImageViewAnimation);
        this.addView(mImageView);

        mLoading = true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE){
            mImageView.startAnimation(mImageViewAnimation);
        }else{
            mImageView.clearAnimation();
        }
    }

    public void start(){
        if(!mLoading){
            this.setVisibility(View.VISIBLE);
            mLoading = true;
            // The reset rewinds the shared animation so a restart begins at 0 degrees.
            mImageViewAnimation.reset();
            mImageView.startAnimation(mImageViewAnimation);
        }
    }

    public void stop(){
        if(mLoading){
            // GONE rather than INVISIBLE, so the stopped view takes no layout space.
            this.setVisibility(View.GONE);
            mLoading = false;
            mImageViewAnimation.cancel();
            mImageView.clearAnimation();
        }
    }

    private Animation createRotateAnimation(boolean clockDirection,int duration){
        // True gives 0→360 (clockwise), false gives 0→-360, pivoting on the image's center.
        int direction = clockDirection?360:-360;
        RotateAnimation animation = new RotateAnimation(
                0,
                direction,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(duration);
        animation.setRepeatMode(RotateAnimation.RESTART);
        // Infinite RESTART with a linear interpolator gives a steady speed of one full turn per
        // duration.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartOffset(-1);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
