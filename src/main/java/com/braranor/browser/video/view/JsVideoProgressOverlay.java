/*
 * Overlay for a seek gesture that adds up each step's delta against the position where the gesture
 * began. It shows a back or forward icon with the target and total times. getTargetProgress gives
 * the clamped target, and reset ends the gesture and hides the overlay.
 */
package com.braranor.browser.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.browser.video.util.TimeFormatter;
import com.braranor.browser.video.R;

public class JsVideoProgressOverlay extends FrameLayout {

    private ImageView directionIcon;
    private TextView currentProgressText;
    private TextView durationText;

    /**
     * -1 marks a gesture not yet started; reset puts all three back.
     */
    private int duration = -1;
    private int progressOffset = -1;
    private int startProgress = -1;

    public JsVideoProgressOverlay(Context context) {
        super(context);
        init();
    }

    public JsVideoProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsVideoProgressOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_overlay_progress, this);
        directionIcon = (ImageView) findViewById(R.id.iv_seek_direction);
        currentProgressText = (TextView) findViewById(R.id.tv_seek_current_progress);
        durationText = (TextView) findViewById(R.id.tv_seek_duration);
    }

    public void showSeekProgress(int progressDelta, int currentProgress, int total) {
        // A total of 0 or less is ignored, leaving start and offset untouched.
        if (total <= 0) return;
        // The start is captured only on the first call after reset, so later calls move relative
        // to it.
        if (startProgress == -1) {
            startProgress = currentProgress;
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        duration = total;
        // Deltas are subtracted, so a positive delta moves back and shows the back icon. The
        // offset starts at -1, e.g. start 10000 with deltas 500 then 300 gives -801 and a target
        // of 9199.
        progressOffset -= progressDelta;
        int targetSeekPosition = getTargetProgress();
        if (progressDelta > 0) {
            directionIcon.setImageResource(R.drawable.ic_video_back);
        } else {
            directionIcon.setImageResource(R.drawable.ic_video_speed);
        }
        currentProgressText.setText(TimeFormatter.formatTime(targetSeekPosition));
        durationText.setText(TimeFormatter.formatTime(duration));
    }

    /**
     * Returns -1 before any showSeekProgress. Otherwise it clamps to 0..duration, e.g. start 5000
     * with offset -8001 gives 0.
     */
    public int getTargetProgress() {
        int target = -1;
        if (duration != -1) {
            target = startProgress + progressOffset;
            if (target <= 0) target = 0;
            if (target >= duration) target = duration;
        }
        return target;
    }

    public void reset() {
        duration = -1;
        startProgress = -1;
        progressOffset = -1;
        setVisibility(GONE);
    }
}
