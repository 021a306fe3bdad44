/*
 * Exercises ToastView objects made by ToastFactory against an activity's Robolectric window
 * manager, advancing the main looper's clock to drive showing and hiding. shownToast finds a toast
 * by the text of its toast_prev view, which the tests expect to be the message followed by ", ",
 * and idle advances the clock by a given number of milliseconds. The tests cover an action toast's
 * click and timed hide, the long duration, a clickable toast with no action, cancel in several
 * states, and calling show twice.
 */
package com.braranor.commonview.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braranor.commontools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToastFactoryTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The toast's view in the window manager (found by its text), or null. */
    private View shownToast(String text) {
        // The shadow lists every view added to the activity's window manager, which is where a
        // shown toast's view lives.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            TextView prev = v.findViewById(R.id.toast_prev);
            // A view counts only when it has a toast_prev child whose text matches exactly, e.g.
            // "Page saved, " for the message "Page saved".
            if (prev != null && prev.getText().toString().equals(text)) return v;
        }
        return null;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void actionToastShowsRunsItsActionAndHides() {
        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        final boolean[] ran = {false};
        ToastView toast = ToastFactory.makeToast(activity, "Page saved", ToastView.LENGTH_SHORT,
                ToastView.TYPE_STYLE_CLICKABLE).setAction("View", v -> ran[0] = true);
        toast.show();
        // idle(0) runs the work that show() posted without moving the clock.
        idle(0);

        View view = shownToast("Page saved, ");
        assertNotNull(view);
        TextView action = view.findViewById(R.id.toast_next);
        assertEquals("View", action.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_root).getVisibility());
        action.performClick();
        assertTrue(ran[0]);

        // 2000 ms is past the short duration, so by then the toast's view must be removed.
        idle(2000);
        assertNull(shownToast("Page saved, "));
    }

    @Test
    public void longDurationNoActionAndCancel() {
        ToastView longToast = ToastFactory.makeToast(activity, "Long", ToastView.LENGTH_LONG,
                ToastView.TYPE_STYLE_CLICKABLE).setAction("Go", v -> { });
        longToast.show();
        idle(0);
        // 3000 ms after showing, the long toast is still there; 500 ms later it is gone.
        idle(3000);
        assertNotNull(shownToast("Long, "));
        idle(500);
        assertNull(shownToast("Long, "));

        // a clickable toast without an action is not shown
        ToastFactory.makeToast(activity, "Nothing", ToastView.LENGTH_SHORT, ToastView.TYPE_STYLE_CLICKABLE).show();
        idle(0);
        assertNull(shownToast("Nothing, "));

        // cancel removes a toast before its time
        ToastView shortToast = ToastFactory.makeToast(activity, "Short", ToastView.LENGTH_SHORT,
                ToastView.TYPE_STYLE_CLICKABLE).setAction("Go", v -> { });
        shortToast.show();
        idle(0);
        assertNotNull(shownToast("Short, "));
        shortToast.cancel();
        idle(0);
        assertNull(shownToast("Short, "));

        // cancel after the toast hid by itself, or before its show ran, does nothing
        shortToast.cancel();
        ToastView quick = action("Quick");
        quick.show();
        // Cancel runs before the looper has run the posted show, and the toast must still never
        // appear.
        quick.cancel();
        idle(2000);
        assertNull(shownToast("Quick, "));

        // showing a toast again keeps it on screen once and leaves other toasts' hide time alone
        action("Other").show();
        idle(0);
        ToastView twice = action("Twice");
        twice.show();
        idle(0);
        // The second show must neither add a second view nor extend the "Other" toast, so both are
        // gone 2000 ms later.
        twice.show();
        idle(0);
        assertNotNull(shownToast("Twice, "));
        idle(2000);
        assertNull(shownToast("Other, "));
        assertNull(shownToast("Twice, "));
    }

    /**
     * Builds a short clickable toast with a no-op "Go" action, which is enough for it to be shown.
     */
    private ToastView action(String text) {
        return ToastFactory.makeToast(activity, text, ToastView.LENGTH_SHORT, ToastView.TYPE_STYLE_CLICKABLE)
                .setAction("Go", v -> { });
    }
}
