/*
 * Converts dp to pixels and reads screen and status-bar sizes from the context's display metrics
 * and resources.
 */
package com.braranor.commontools.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The shorter screen side, the same in portrait and landscape. */
    public static int screenWidthLess(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int statusBarHeight(Context context) {
        // Looks up the platform's status-bar height by resource name. An id of 0 means it was not
        // found, and 24dp converted to pixels is used instead.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dip2px(context, 24);
    }
}
