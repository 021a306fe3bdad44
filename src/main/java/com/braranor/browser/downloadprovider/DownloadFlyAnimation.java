/*
 * Shows a short animation over the activity content when a download starts: a small inflated view
 * pops in at the screen centre, falls toward the bottom, pulses, slides down and fades away, then
 * removes itself. show() adds the overlay and posts runFlyAnimation so the sizes are read later,
 * and that animator's end listener chains into playShrinkAnimation, whose end removes the overlay.
 * animationView and flyingView are shared by these steps and by the click handler, and
 * animationView is null whenever no overlay is attached. Tapping the flying view removes the
 * overlay and opens DownloadActivity.
 */
package com.braranor.browser.downloadprovider;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.braranor.commontools.utils.DensityUtils;

public class DownloadFlyAnimation {

    /**
     * Inflated overlay root. It is set lazily in createAnimationView and reset to null each time
     * it is removed, which is how show() tells whether an old overlay is still attached.
     */
    private View animationView;
    /**
     * Child of animationView that is animated and clickable. It keeps pointing at the last
     * inflated child after animationView is cleared.
     */
    private View flyingView;

    DownloadFlyAnimation() {
    }

    /**
     * create animation container
     *
     */
    private View createAnimationView(final Activity activity) {

        // Inflates only when no overlay exists, so a repeated call returns the same view instead
        // of a second copy.
        if (this.animationView == null) {

            // Inflated with a null parent because show() adds it to the content container itself.
            this.animationView = activity.getLayoutInflater()
                    .inflate(R.layout.download_animation_layout, null);

            this.flyingView = (LinearLayout) this.animationView.findViewById(R.id.flying_view);

            flyingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops the view animation and drops the listener before detaching, so the
                    // same view cannot launch the download screen twice.
                    flyingView.clearAnimation();
                    flyingView.setOnClickListener(null);
                    ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(animationView);
                    animationView = null;
                    DownloadActivity.startActivity(activity, 0, -1);
                }
            });
        }

        return this.animationView;
    }


    /**
     * show the flying download animation
     */
    public void show(final Activity activity) {
        // android.R.id.content is the activity's content frame, so the overlay covers the whole
        // layout.
        final ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);

        // A previous overlay still on screen is cleared first, so at most one flying view exists
        // per instance.
        if (this.animationView != null) {
            this.flyingView.clearAnimation();
            container.removeView(this.animationView);
            this.animationView = null;
        }

        if (container != null) {
            container.addView(this.createAnimationView(activity));
            // Posted to the container's queue so widths and heights are read after addView has had
            // a chance to lay out the new view, not in the same call.
            container.post(new Runnable() {

                @Override
                public void run() {
                    runFlyAnimation(activity, container);
                }
            });
        }
    }

    private void runFlyAnimation(final Activity activity, final ViewGroup container) {


        // Grows the view from 10% to full size about its own centre over 400 ms while it starts to
        // move.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f,
                1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        flyingView.startAnimation(scaleAnimation);
        final float flyWidth = this.flyingView.getMeasuredWidth();

        float datas = activity.getResources().getDimension(R.dimen.animation_view_height);
        final float startX = (container.getWidth() - flyWidth) / 2f;
        final float startY = (container.getHeight() - datas) / 2f;
        final float endX = (container.getWidth() - flyWidth) / 2f;
        // Worked example: for a 1000 x 1600 container, flyWidth 200, datas 100 and 20 dp = 40 px,
        // the start is (400, 750) and the end is (400, 1600 - 100 - 100 - 40 = 1360).
        final float endY = container.getHeight() - datas - datas - DensityUtils.dip2px(activity, 20);

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(700);
        // Only one value is given. The evaluator below ignores its start and end arguments and
        // computes every point from the captured coordinates.
        animator.setObjectValues(new PointF(startX, startY));
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float v, PointF pointF, PointF t1) {
                return this.interpolate(v, pointF, t1);
            }


            public PointF interpolate(float fraction, PointF startPoint,
                                      PointF endValue) {

                final PointF point = new PointF();

                point.x = startX + (endX - startX) * fraction;
                // x moves linearly while y uses fraction squared, so the view drops slowly at
                // first and faster near the end. Since startX equals endX, the path is straight
                // down. At fraction 0.5 in the example above, y = 750 + 610 x 0.25 = 902.5.
                point.y = startY + (endY - startY) * fraction * fraction;
                return point;
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Places the view at the start point before the first update, so it does not show
                // at its layout position.
                flyingView.setX(startX);
                flyingView.setY(startY);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {


                // Clears the finished scale animation before the shrink set starts on the same
                // view.
                flyingView.clearAnimation();
                try {
                    playShrinkAnimation(container, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    // Each frame moves the view to the evaluated point. Errors are caught and
                    // printed.
                    PointF pointF = (PointF) valueAnimator.getAnimatedValue();
                    flyingView.setX(pointF.x);
                    flyingView.setY(pointF.y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void playShrinkAnimation(final ViewGroup container, final Activity activity) {
        // Timeline from the start of the set: 0 to 100 ms grows to 1.2x about the centre, 1000 to
        // 1800 ms slides down by its own height, and 1800 to 2200 ms shrinks to nothing while
        // fading out.
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(animation);

        TranslateAnimation tanslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1);
        tanslateAnimation.setStartOffset(1000);
        tanslateAnimation.setDuration(800);
        animationSet.addAnimation(tanslateAnimation);

        ScaleAnimation animation2 = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation2.setStartOffset(1800);
        animation2.setDuration(400);
        animation2.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(animation2);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setStartOffset(1800);
        alphaAnimation.setDuration(400);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the container instead of being done inside the animation
                // callback. It resets animationView so that a later show() inflates a fresh
                // overlay.
                container.post(new Runnable() {
                    public void run() {
                        flyingView.clearAnimation();
                        flyingView.setOnClickListener(null);
                        container.removeView(animationView);
                        animationView = null;
                    }
                });
            }
        });
        flyingView.startAnimation(animationSet);

    }

}
