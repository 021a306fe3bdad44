package com.braranor.commontools.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helpers on one shared main-looper Handler.
 */
public class HandlerUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** True when the caller is on the main thread. */
    public static boolean ensureOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postOnMainThread(Runnable runnable) {
        // Always queues, even on the main thread, so the runnable runs after the current work.
        MAIN_HANDLER.post(runnable);
    }

    public static void postOnMainThreadDelay(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /** Runs at once when already on the main thread, otherwise posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns.
        if (ensureOnMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Removes only pending posts of this same instance; null is ignored.
     */
    public static void removeRunnable(Runnable runnable) {
        if (runnable != null) {
            MAIN_HANDLER.removeCallbacks(runnable);
        }
    }
}
