/*
 * Checks the two base activities through minimal subclasses that only supply a theme and a layout.
 * Both must inflate the layout named by getLayoutResId, and the status-bar variant must colour the
 * bar with statusbar_toolbar_color. A horizontal drag that starts at the left edge must finish the
 * status-bar variant. The main looper is advanced by hand after building and after each drag, so
 * posted work and animations have run before anything is asserted.
 */
package com.braranor.commonview.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.braranor.commontools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivitiesTest {

    public static class PlainScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so it is already in effect for whatever
            // the base class builds there.
            setTheme(com.mini.web.browser.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.pop_bookmark;
        }
    }

    public static class SwipeScreen extends BaseStatusBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.mini.web.browser.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.pop_bookmark;
        }
    }

    /**
     * Advances the paused main looper by the given time, running the tasks due by then; idle(0)
     * runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags across the window from fromX to toX (at mid height) in the given time. */
    private static void drag(SwipeScreen screen, float fromX, float toX, long durationMs) {
        View decor = screen.getWindow().getDecorView();
        float y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Each of the four MOVE events advances a quarter of the way in both time and distance, so
        // the gesture has a speed. Dragging for 600 ms places them at 150, 300, 450 and 600 ms.
        for (int i = 1; i <= 4; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + durationMs * i / 4, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + durationMs, MotionEvent.ACTION_UP, toX, y, 0));
        // A second of looper time lets any animation started by the release complete before the
        // caller asserts.
        idle(1000);
    }

    private static SwipeScreen swipeScreen() {
        SwipeScreen screen = Robolectric.buildActivity(SwipeScreen.class).setup().get();
        // Runs the tasks the activity posted while starting, before any touch is sent or any
        // colour is read.
        idle(0);
        return screen;
    }

    @Test
    public void layoutComesFromGetLayoutResId() {
        PlainScreen plain = Robolectric.buildActivity(PlainScreen.class).setup().get();
        assertNotNull(plain.findViewById(R.id.title));

        SwipeScreen swipe = swipeScreen();
        assertNotNull(swipe.findViewById(R.id.title));
        assertEquals(ContextCompat.getColor(swipe, R.color.statusbar_toolbar_color),
                swipe.getWindow().getStatusBarColor());
    }

    @Test
    public void dragFromTheLeftEdgeFinishes() {
        SwipeScreen screen = swipeScreen();
        int width = screen.getWindow().getDecorView().getWidth();
        // Starting 2 px from the left edge and ending at 60% of the width is expected to count as
        // a finishing swipe.
        drag(screen, 2, width * 0.6f, 600);
        assertTrue(screen.isFinishing());
    }
}
