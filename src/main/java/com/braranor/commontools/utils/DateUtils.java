package com.braranor.commontools.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /** A local date and time, e.g. "2024-03-05 14:07". */
    public static String longToString(long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * When a download was made: the time ("14:07") for today, otherwise the date ("2024-03-05").
     */
    public static String formatDownloadTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Year and day of year are compared in the default zone, so anything before local midnight
        // shows as a date.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        String pattern = today ? "HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Shifts a local wall-clock time in milliseconds by the zone and daylight offsets to UTC. */
    public static long local2UTC(long localMillis) {
        // getOffset at that instant includes daylight time, e.g. a UTC+1 zone in summer subtracts
        // 7,200,000 ms.
        return localMillis - TimeZone.getDefault().getOffset(localMillis);
    }

    /**
     * A duration in milliseconds in its largest units: "850ms", "12s", "3min 20s", "2h 5min".
     */
    public static String formatTimeDuration(long millis) {
        if (millis < 1000) {
            // Negative durations show as "0ms".
            return Math.max(millis, 0) + "ms";
        }
        long seconds = millis / 1000;
        if (seconds < 60) {
            return seconds + "s";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            // e.g. 200,000 ms is 200 s, giving "3min 20s".
            long s = seconds % 60;
            return s == 0 ? minutes + "min" : minutes + "min " + s + "s";
        }
        long hours = minutes / 60;
        // Seconds are dropped once hours show: 7,530,000 ms is 125 minutes, giving "2h 5min".
        long m = minutes % 60;
        return m == 0 ? hours + "h" : hours + "h " + m + "min";
    }
}
