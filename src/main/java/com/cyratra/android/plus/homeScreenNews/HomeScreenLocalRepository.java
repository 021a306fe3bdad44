/*
 * Stores three values (the periodic-invitation flag, the last invitation timestamp and the last
 * used interval) in one private SharedPreferences file through static getters and setters. Each
 * setter uses apply(), which updates the in-memory value at once and writes to disk in the
 * background. Reads return false or 0 when nothing has been stored yet.
 */
package com.cyratra.android.plus.homeScreenNews;

import android.content.Context;

class HomeScreenLocalRepository {
    private static final String SHARED_PREFS_KEY = "com.cyratra.android.reader.SHARED_PREFERENCES_KEY.HomeScreen";

    private static final String IS_PERIODIC_INVITATION_ENABLED = "is_periodic_invitation_enabled";
    /**
     * The stored key differs from the constant's name, and changing the string would orphan values
     * already saved on devices.
     */
    private static final String LAST_INVITATION_TIMESTAMP = "refreshed_timestamp";
    private static final String LAST_USED_INVITATION_INTERVAL_MS = "last_used_invitation_interval_ms";

    public static void setPeriodicInvitationEnabled(Context context, boolean value) {
        context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_PERIODIC_INVITATION_ENABLED, value)
                .apply();
    }

    public static boolean getPeriodicInvitationEnabled(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)
                .getBoolean(IS_PERIODIC_INVITATION_ENABLED, false);
    }

    public static long getLastInvitationTimestamp(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)
                .getLong(LAST_INVITATION_TIMESTAMP, 0);
    }

    public static void setLastInvitationTimestamp(Context context, long value) {
        context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putLong(LAST_INVITATION_TIMESTAMP, value)
                .apply();
    }


    /**
     * A result of 0 means no interval has been recorded yet.
     */
    public static long getLastUsedInvitationIntervalMs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)
                .getLong(LAST_USED_INVITATION_INTERVAL_MS, 0);
    }

    /**
     * HsnRefreshJob writes the caller's raw interval here before raising it to the scheduler
     * minimum.
     */
    public static void setLastUsedInvitationIntervalMs(Context context, long value) {
        context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putLong(LAST_USED_INVITATION_INTERVAL_MS, value)
                .apply();
    }
}
