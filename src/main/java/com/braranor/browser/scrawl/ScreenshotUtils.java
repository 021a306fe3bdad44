/*
 * Starts the capture screen and grabs the current window as a bitmap. startCapture reads the
 * window's visible frame, converts it to density-independent units on a non-default display, and
 * passes the bounds and an orientation code to CaptureWindow as extras. captureScreen renders the
 * decor view's drawing cache, crops off the top inset and a caller-given bottom height, and leaves
 * the result in the shared BitmapCache for the drawing view to pick up.
 */
package com.braranor.browser.scrawl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;

public class ScreenshotUtils {

    public static void startCapture(Activity activity,String fromTag) {
        Intent captureIntent = new Intent(activity, CaptureWindow.class);
        int topHeight;
        int bottomHeight;
        int leftWidth;
        int rightWidth;
        Rect rectangle = new Rect();
        Window window1 = activity.getWindow();
        // Fills rectangle with the window's visible display frame in pixels.
        window1.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // On an external display the top is forced to 0 and the other edges are divided by
        // density; a bottom of 1600 at density 2.0 is sent as 800.
        if (isOnExternalDisplay(activity)) {
            float scale = getDensity(activity);
            topHeight = 0;
            bottomHeight = (int) (rectangle.bottom / scale);
            leftWidth = (int) (rectangle.left / scale);
            rightWidth = (int) (rectangle.right / scale);
        } else {
            topHeight = rectangle.top;
            bottomHeight = rectangle.bottom;
            leftWidth = rectangle.left;
            rightWidth = rectangle.right;
        }

        // The receiving activity must read these same extra keys.
        captureIntent.putExtra("Orientation", getOrientation(activity));
        captureIntent.putExtra("TopHeight", topHeight);
        captureIntent.putExtra("BottomHeight", bottomHeight);
        captureIntent.putExtra("LeftWidth", leftWidth);
        captureIntent.putExtra("RightWidth", rightWidth);
        // fromTag is added only when it is non-empty, so a missing extra means there is no tag.
        if (fromTag == null || fromTag.isEmpty()) {
        } else {
            captureIntent.putExtra("fromTag", fromTag);
        }
        activity.startActivity(captureIntent);
    }

    /**
     * Crops the window's drawing cache to width x (height - top - bottomHeight), starting at the
     * visible frame's top. Example: a 1080x1920 display with top 60 and bottomHeight 100 gives a
     * 1080x1760 bitmap taken from y 60.
     */
    public static void captureScreen(Activity activity, int bottomHeight) {
        Bitmap screen_shoot = null;
        Bitmap cb = null;
        try {
            View view = activity.getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            cb = view.getDrawingCache();

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            // Display size, not view size, sets the crop; if the cache is smaller, createBitmap
            // throws, the catch swallows it and the previously cached bitmap stays.
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            int l = rect.top;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display display = view.getDisplay();
                if (display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    if (dm != null) {
                        // On a non-default display no top crop is applied; bottomHeight is in
                        // pixels, as on the default display.
                        screen_shoot = cb.createBitmap(cb, 0, 0, width, height - bottomHeight);
                    }
                } else {
                    // 根据平台获取获取bitmap时，要将自身头部的高度去掉
                    screen_shoot = cb.createBitmap(cb, 0, l, width, height - l - bottomHeight);
                }
            } else {
                // 根据平台获取获取bitmap时，要将自身头部的高度去掉
                screen_shoot = cb.createBitmap(cb, 0, l, width, height - l - bottomHeight);
            }

            view.destroyDrawingCache();

            // Any earlier capture is recycled before the new one is stored, so the cache holds one
            // capture at a time.
            BitmapCache.getInstance().clear();
            BitmapCache.getInstance().bitmap = screen_shoot;

        } catch (OutOfMemoryError e) {
            // 绘图缓存在finally中释放
        } catch (Exception e) {
        } finally {
            // Recycles the drawing cache on success and on failure alike.
            if (cb != null && !cb.isRecycled()) {
                cb.recycle();
            }
        }
    }

    /**
     * Maps configuration orientation and display rotation to the Orientation extra: portrait gives
     * 1, or 9 at rotation 1 or 2; landscape gives 0 at rotation 0 or 1 and 8 otherwise; any other
     * configuration gives 1.
     */
    private static int getOrientation(Activity activity) {
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Display.getRotation exists only from API level 8.
                if (Build.VERSION.SDK_INT >= 8) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    switch (display.getRotation()) {
                        case 1:
                        case 2:
                            return 9;
                    }
                }
                return 1;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT >= 8) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    switch (display.getRotation()) {
                        case 0:
                        case 1:
                            return 0;
                        default:
                            return 8;
                    }
                }
                return 0;
            default:
                return 1;
        }
    }

    /**
     * True when the window's display is missing or is not the default one; below API 17 there is
     * no display id to check, so the result is false.
     */
    public static boolean isOnExternalDisplay(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            Log.i("PcModel", "display=" + display);
            if (display == null || display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Pixels per density-independent pixel, such as 2.0 on an xhdpi screen.
     */
    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }
}
