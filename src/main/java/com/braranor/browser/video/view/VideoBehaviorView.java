/*
 * Drags on this view become seek, volume and brightness changes through a GestureDetector that
 * onTouchEvent feeds. onDown resets the mode and snapshots the music-stream volume and the window
 * brightness. The first onScroll of a drag fixes the mode: a mostly horizontal drag seeks, a
 * vertical drag on the left half sets brightness, and one on the right half sets volume. Later
 * scrolls adjust from the snapshot. Volume and brightness are applied directly to the AudioManager
 * and to the activity window, then reported through protected hooks that subclasses override.
 * onGestureEnd reports the mode when the finger lifts or the gesture is cancelled.
 */
package com.braranor.browser.video.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Collects sliding gestures: horizontal for seeking, vertical for volume (right half)
 * and brightness (left half). Requires an Activity context.
 */

public class VideoBehaviorView extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * Scale factor for seeking. A drag across the full width adds up to 300 × 1000 = 300000 across
     * all onSeek calls, whatever the view width.
     */
    private final static int GESTURE_MIN_DISTANCE = 300;

    private final static int GESTURE_PROGRESS = 1;

    private final static int GESTURE_VOLUME = 2;

    private final static int GESTURE_BRIGHTNESS = 3;

    /**
     * Kept as a float so fractional per-scroll steps build up between scrolls instead of being
     * lost to rounding.
     */
    private float startVolume;

    /**
     * Stored on the 0..maxBrightness scale, not as the window's 0..1 fraction.
     */
    private int startBrightness;

    /**
     * -1 means no mode is chosen yet; onDown sets it and the first scroll of a drag replaces it.
     */
    private int gestureMode;

    private int maxVolume;// 系统最大音量

    private int maxBrightness; // 系统最大亮度值

    protected AudioManager audioManager;

    private GestureDetector gestureDetector;

    protected Activity activity;

    public VideoBehaviorView(Context context) {
        super(context);
        init();
    }

    public VideoBehaviorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoBehaviorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = getContext();
        if (context instanceof Activity) {
            // The detector gets the application context, while the Activity itself is kept for
            // window access in brightness changes.
            gestureDetector = new GestureDetector(context.getApplicationContext(), this);
            activity = (Activity) context;

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (null != audioManager) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            // Fixed 255 scale. The window's 0..1 brightness fraction is multiplied by it on down
            // and divided by it when applied.
            maxBrightness = 255;
        } else {
            // Construction fails here, so the gesture fields are never left half-initialised.
            throw new RuntimeException("VideoBehaviorView context must be Activity");
        }

    }

    /**
     * Receives the signed offset for one scroll step, not a running total. The default does
     * nothing.
     */
    protected void onSeek(int offset) {

    }

    protected void onVolumeChange(int max, int volume) {
    }

    protected void onBrightnessChange(int max, int curBrightness) {
    }


    /**
     * Receives -1 when a touch went down but never scrolled, for example a tap. Otherwise it
     * receives the mode chosen for the drag.
     */
    protected void onGestureEnd(int gestureType) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first. The end actions are then checked separately,
        // because the detector has no callback for a finger being lifted.
        if (null != gestureDetector)
            gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                onGestureEnd(gestureMode);
                break;
        }
        // Returning true keeps this view as the target for the rest of the touch stream after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Resets the mode so each new drag picks its own mode.
        gestureMode = -1;
        if (null != audioManager) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        try {
            // screenBrightness is -1 when the window follows the system setting, so this gives
            // -255. The first brightness scroll clamps that to 0.
            startBrightness =
                    (int) (activity.getWindow().getAttributes().screenBrightness * maxBrightness); // 获取当前亮度

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        int width = getWidth();
        int height = getHeight();

        // Guards the divisions by width and height below before the view has been laid out.
        if (width <= 0 || height <= 0) {
            return false;
        }

        // The mode is chosen once per drag, from the total displacement since the down event, and
        // kept until the next down.
        if (gestureMode < 0) {
            float xOffset = e2.getX() - e1.getX(), yOffset = e2.getY() - e1.getY();

            // A tie goes to seeking. For example, xOffset 20 and yOffset -20 selects progress.
            if (Math.abs(xOffset) >= Math.abs(yOffset)) {
                gestureMode = GESTURE_PROGRESS;
            } else if (e1.getX() <= width / 2.0f) {
                gestureMode = GESTURE_BRIGHTNESS;
            } else {
                gestureMode = GESTURE_VOLUME;
            }
        }

        switch (gestureMode) {
            case GESTURE_PROGRESS:
                // distanceX is the previous x minus the current x, so dragging right gives a
                // negative offset. With width 1000 and distanceX 10, the offset is 10 / 1000 × 300
                // × 1000 = 3000.
                onSeek((int) (distanceX * 1.0f / width * GESTURE_MIN_DISTANCE * 1000));
                break;
            case GESTURE_VOLUME:
                // distanceY is positive when the finger moves up, so dragging up raises the
                // volume. With max 15, height 1000 and distanceY 100, the volume rises by 1.5.
                float volume = startVolume + maxVolume * (distanceY / height);

                if (volume <= 0) {
                    volume = 0;
                }
                if (volume >= maxVolume) {
                    volume = maxVolume;
                }

                // Flags 0 change the volume without the system volume UI. Math.round turns 7.5
                // into 8.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume), 0);
                onVolumeChange(maxVolume, Math.round(volume));

                // The unclamped-then-clamped float, not the rounded value, becomes the base for
                // the next scroll.
                startVolume = volume;
                break;
            case GESTURE_BRIGHTNESS:
                try {
                    // The int cast truncates each step. With a start of 100, max 255, height 1000
                    // and distanceY 3, the result is 100.765, which stays 100.
                    int brightness = (int) (startBrightness + maxBrightness * (distanceY / height));
                    if (brightness <= 0) {
                        brightness = 0;
                    }
                    if (brightness >= maxBrightness) {
                        brightness = maxBrightness;
                    }

                    // 调整窗口亮度
                    Window window = activity.getWindow();
                    if (null != window) {
                        final WindowManager.LayoutParams attributes = window.getAttributes();
                        // Converts back to a 0..1 fraction. This changes only this activity's
                        // window, not the system brightness setting.
                        attributes.screenBrightness = brightness / (float) maxBrightness;
                        window.setAttributes(attributes);
                    }

                    onBrightnessChange(maxBrightness, brightness);

                    startBrightness = brightness;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }
}
