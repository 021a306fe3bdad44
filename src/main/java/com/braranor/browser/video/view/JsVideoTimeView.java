/*
 * An overlay gives feedback for a quick seek by animating a row of three arrow images, either
 * backward or forward. show(offset) chooses the row by the sign of the offset, stores the offset,
 * starts that row's three animations, and posts hide() to the main thread one second later. hide()
 * reads the stored offset to cancel and clear the same row's animations. When
 * FullScreenUtil.shouldSkipOverlay reports true for the context, show does nothing at all.
 */
package com.braranor.browser.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braranor.browser.video.AppResources;
import com.braranor.browser.video.util.FullScreenUtil;
import com.braranor.commontools.utils.HandlerUtils;

public class JsVideoTimeView extends RelativeLayout {


    private LinearLayout backContainer;
    private ImageView back01;
    private ImageView back02;
    private ImageView back03;

    private LinearLayout forwardContainer;
    private ImageView forward01;
    private ImageView forward02;
    private ImageView forward03;

    private Animation backAnim01;
    private Animation backAnim02;
    private Animation backAnim03;

    private Animation forwardAnim01;
    private Animation forwardAnim02;
    private Animation forwardAnim03;

    /**
     * Kept only for the FullScreenUtil check in show.
     */
    private Context context;
    /**
     * Holds the last offset passed to show. hide uses its sign to choose which row to clear, so it
     * must match the row that show animated.
     */
    private float seekOffset;

    public JsVideoTimeView(Context context) {
        this(context, null);
    }

    public JsVideoTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsVideoTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(AppResources.LayoutRes.video_overlay_time, this);
        backContainer = (LinearLayout) root.findViewById(AppResources.IdRes.ll_time_back_container);
        back01 = (ImageView) root.findViewById(AppResources.IdRes.iv_back_01);
        back02 = (ImageView) root.findViewById(AppResources.IdRes.iv_back_02);
        back03 = (ImageView) root.findViewById(AppResources.IdRes.iv_back_03);
        forwardContainer = (LinearLayout) root.findViewById(AppResources.IdRes.ll_time_forward_container);
        forward01 = (ImageView) root.findViewById(AppResources.IdRes.iv_forward_01);
        forward02 = (ImageView) root.findViewById(AppResources.IdRes.iv_forward_02);
        forward03 = (ImageView) root.findViewById(AppResources.IdRes.iv_forward_03);

        // The six animations are loaded once here and reused by every show call instead of being
        // reloaded per seek.
        backAnim01 = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.video_quick_time_back_01);
        backAnim02 = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.video_quick_time_back_02);
        backAnim03 = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.video_quick_time_back_03);

        forwardAnim01 = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.video_quick_time_forward_01);
        forwardAnim02 = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.video_quick_time_forward_02);
        forwardAnim03 = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.video_quick_time_forward_03);
    }

    /**
     * The back row pairs animations with images in reverse order: animation 01 goes to back03 and
     * animation 03 goes to back01. The forward row pairs them in order, 01 with forward01.
     */
    private void animateBack01() {
        back03.startAnimation(backAnim01);
    }

    private void animateBack02() {
        back02.startAnimation(backAnim02);
    }

    private void animateBack03() {
        back01.startAnimation(backAnim03);
    }

    private void animateForward01() {
        forward01.startAnimation(forwardAnim01);
    }

    private void animateForward02() {
        forward02.startAnimation(forwardAnim02);
    }

    private void animateForward03() {
        forward03.startAnimation(forwardAnim03);
    }

    public void show(float offset) {
        if (!FullScreenUtil.shouldSkipOverlay(context)) {
            setVisibility(VISIBLE);
            seekOffset = offset;
            // Zero counts as forward. For example, -5 shows the back row, while 0 or 5 shows the
            // forward row.
            if (offset < 0) {
                backContainer.setVisibility(VISIBLE);
                forwardContainer.setVisibility(GONE);
                animateBack();
            } else {
                backContainer.setVisibility(GONE);
                forwardContainer.setVisibility(VISIBLE);
                animateForward();
            }
            // Each call posts its own hide after 1000 ms, and earlier posts are not removed. After
            // several quick calls, the first queued hide ends the overlay one second after the
            // first show.
            HandlerUtils.postOnMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 1000);
        }
    }

    private void animateForward() {
        animateForward01();
        animateForward02();
        animateForward03();
    }

    private void animateBack() {
        animateBack01();
        animateBack02();
        animateBack03();
    }

    /**
     * cancel stops each Animation object, and clearAnimation detaches it from its image. Together
     * they leave the arrows untransformed for the next show.
     */
    private void clearBack() {
        backAnim01.cancel();
        backAnim02.cancel();
        backAnim03.cancel();
        back01.clearAnimation();
        back02.clearAnimation();
        back03.clearAnimation();
    }

    private void clearForward() {
        forwardAnim01.cancel();
        forwardAnim02.cancel();
        forwardAnim03.cancel();
        forward01.clearAnimation();
        forward02.clearAnimation();
        forward03.clearAnimation();
    }

    public void hide() {
        setVisibility(GONE);
        // Uses the same sign rule as show, with zero treated as forward, so the row that was
        // started is the one that gets cleared.
        if (seekOffset < 0) {
            clearBack();
        } else {
            clearForward();
        }

    }


}
