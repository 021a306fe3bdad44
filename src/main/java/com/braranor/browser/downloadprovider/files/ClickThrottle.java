/*
 * Reports whether a call came within 800 ms of the previous call, updating one shared static
 * timestamp each time.
 */
package com.braranor.browser.downloadprovider.files;

/**
 * Util Class 用户快速点击操作
 */

public class ClickThrottle {
    private static long lastCallTime = 0;

    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (now - lastCallTime < 800) {
            lastCallTime = now;
            return true;
        }
        lastCallTime = now;
        return false;
    }
}
