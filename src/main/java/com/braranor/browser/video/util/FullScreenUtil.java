package com.braranor.browser.video.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The player fills the window in both orientations; "full screen" here is the upright (portrait)
 * mode it opens in, and the full-screen button and back key switch between it and landscape.
 */
public class FullScreenUtil {

    public static boolean isFullScreen(Context context) {
        // Any orientation other than landscape counts as full screen, including an undefined one.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void toggleFullScreen(Activity activity) {
        // Landscape follows the sensor to either side. Returning pins portrait until the next
        // toggle.
        activity.setRequestedOrientation(isFullScreen(activity)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The quick-seek arrows only have room beside the picture in landscape. */
    public static boolean shouldSkipOverlay(Context context) {
        return isFullScreen(context);
    }
}
