/*
 * Static checks that gate work: network connectivity, whether the time falls outside every
 * configured daily window, whether an interval has elapsed, and whether a count has hit a limit.
 * No state is kept between calls; callers pass in times and limits.
 */
package com.cyratra.android.plus.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class BlockingUtils {

    private static final String TAG = BlockingUtils.class.getSimpleName();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing service counts as no network.
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks the current time against the allowed intervals.
     *
     * @param allowedTimeIntervalsList A list that contains several time intervals,
     *                                 each time interval has start hour and end hour
     * @return false if the list is empty, if it contains a zero interval or if the time is inside one of the
     * intervals, else true
     */
    public static boolean isBlockedByAllowedTimeWindows(List<AllowedTimeWindows> allowedTimeIntervalsList) {
        long currentTimeMs = System.currentTimeMillis();
        return isBlockedByAllowedTimeWindowsAt(allowedTimeIntervalsList, currentTimeMs);
    }

    public static boolean isBlockedByAllowedTimeWindowsAt(List<AllowedTimeWindows> allowedTimeIntervalsList, long timeMs) {
        if (!allowedTimeIntervalsList.isEmpty()) {
            for (AllowedTimeWindows interval : allowedTimeIntervalsList) {
                // Start and end are compared as strings, so "0" and "00" differ. One window with
                // equal start and end returns false at once, even when later windows exist.
                if (interval.getStartHour().equals(interval.getEndHour())
                        && interval.getStartMin().equals(interval.getEndMin())) {
                    return false;
                }
                // Each Calendar starts from the current time in the default zone, and only hour
                // and minute are replaced, so the seconds and milliseconds of now remain.
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(interval.getStartHour()));
                startCalendar.set(Calendar.MINUTE, Integer.parseInt(interval.getStartMin()));
                endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(interval.getEndHour()));
                endCalendar.set(Calendar.MINUTE, Integer.parseInt(interval.getEndMin()));
                // Both bounds are strict, so a time exactly at start or end counts as outside. A
                // window that crosses midnight, such as 22:00 to 02:00, has its end before its
                // start and matches no time.
                if (timeMs > startCalendar.getTimeInMillis() && timeMs < endCalendar.getTimeInMillis()) {
                    return false;
                }
            }
        } else {
            Log.i(TAG, "isBlockedByAllowedTimeWindows: allowed intervals list is empty");
            return false;
        }
        // Reached only when the list is non-empty and no window matched, so the time is blocked.
        return true;
    }

    public static boolean isIntervalExceeded(long lastUpdateEpochTimeMs, long updateIntervalMs, long currentTimeMs) {
        long diff = currentTimeMs - lastUpdateEpochTimeMs;
        // The check is strictly greater. With last 1,000 and interval 500, a current time of 1,500
        // is not exceeded but 1,501 is; a clock set backwards gives a negative diff and false.
        return diff > updateIntervalMs;
    }

    public static boolean isLimitReached(int config, long currentCount) {

        // noinspection RedundantIfStatement
        if (config == -1 || currentCount < config) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isLimitReached(int current, int config) {
        // The arguments here are current then config, the reverse of the overload above. A call
        // with two ints picks this overload, so the order must match.
        return isLimitReached(config, (long) current);
    }
}
