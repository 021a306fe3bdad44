/*
 * Checks that StatusBarUtils.setStatusBarColor paints the status bar, lays content out behind it
 * and picks the light-status-bar flag by how bright the colour is, using a Robolectric-built
 * Activity.
 */
package com.braranor.commontools.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusBarUtilsTest {

    /**
     * Applies the colour and asserts that it took effect along with LAYOUT_FULLSCREEN. Returns
     * whether the LIGHT_STATUS_BAR flag ended up set.
     */
    private static boolean lightIcons(Activity activity, int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
        Window window = activity.getWindow();
        assertEquals(color, window.getStatusBarColor());
        int ui = window.getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        return (ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void colourIsSetWithIconsThatContrastWithIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The translucent flag is set first so the test can see setStatusBarColor clear it and
        // turn on FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertTrue(lightIcons(activity, Color.WHITE));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A dark grey, rgb 43,43,43, must leave the light-status-bar flag clear, whereas white set
        // it.
        assertFalse(lightIcons(activity, Color.rgb(43, 43, 43)));
    }
}
