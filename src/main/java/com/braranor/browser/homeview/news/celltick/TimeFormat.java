/*
 * Turns a timestamp in seconds into a relative label of days ago, hours ago or just now, measured
 * against LOCALE_TIME. setLocaleTime must run first; until then LOCALE_TIME is 0 and any
 * nonnegative input gives the just-now text.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;

import com.braranor.browser.homeview.R;
import com.braranor.commontools.utils.DateUtils;

public class TimeFormat {

    // 时间换算的时间常量
    private static final long DAYS_TIME = 86400;
    private static final long HOURS_TIME = 3600;
    private static final long JUST_TIME = 60;

    // 标准时间 UTC 秒
    public static long LOCALE_TIME = 0L;

    public static String formatCellTickTime(Context context, long currTime) {
        String str = "";
        // For a gap of 7200, 7200 / 86400 is 0 and 7200 / 3600 is 2, which gives 2 with the
        // hours-ago text; for 90000 the day count is 1. A gap of zero or less gives the just-now
        // text.
        long time = LOCALE_TIME - currTime;
        if (time > 0) {
            if (time / DAYS_TIME > 0) {
                str = time / DAYS_TIME + " " + context.getResources().getString(R.string.time_days_ago);
            } else if (time / HOURS_TIME > 0) {
                str = time / HOURS_TIME + " " + context.getResources().getString(R.string.time_hours_ago);
            } else if (time / JUST_TIME > 0) {
                str = context.getResources().getString(R.string.time_just_now);
            }

        } else {
            str = context.getResources().getString(R.string.time_just_now);
        }

        return str;
    }

    public static void setLocaleTime() {
        // Converts the current milliseconds to UTC through DateUtils and divides by 1000 to get
        // the seconds that formatCellTickTime compares against.
        LOCALE_TIME = DateUtils.local2UTC(System.currentTimeMillis()) / 1000;
    }

}
