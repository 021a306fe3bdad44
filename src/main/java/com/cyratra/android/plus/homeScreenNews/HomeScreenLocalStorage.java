/*
 * Keeps per-install home-screen state in the "home_screen_local_storage" preferences file: the
 * user's enable flag, the time of the last run and a running count for the current day. The day
 * count depends on the stored time, so a caller that records a run should update both values.
 */
package com.cyratra.android.plus.homeScreenNews;

import android.content.Context;

import com.cyratra.android.plus.shared.BasePreferences;

class HomeScreenLocalStorage extends BasePreferences {
    private static final String SHARED_PREFS_FILE_NAME = "home_screen_local_storage";
    private static final String IS_HOME_SCREEN_ENABLE_BY_USER = "home_screen_enable_by_user";
    private static final String LAST_RUNNING_HOME_SCREEN_TIME = "last_running_home_screen_time";
    private static final String COUNT_OF_RUNNING_HOME_SCREEN_TODAY = "count_of_running_home_screen_today";


    HomeScreenLocalStorage(Context context) {
        super(context, SHARED_PREFS_FILE_NAME);
    }

    void setIsHomeScreenEnabledByUser(boolean isEnable) {
        putBoolean(IS_HOME_SCREEN_ENABLE_BY_USER, isEnable);
    }

    boolean isHomeScreenEnabledByUser() {
        return getBoolean(IS_HOME_SCREEN_ENABLE_BY_USER);
    }

    long getLastRunningHomeScreenTime() {
        return sharedPreferences.getLong(LAST_RUNNING_HOME_SCREEN_TIME, 0);
    }

    void setLastRunningHomeScreenTime(long lastRunningHomeScreenTime) {
        sharedPreferences.edit().putLong(LAST_RUNNING_HOME_SCREEN_TIME, lastRunningHomeScreenTime).apply();
    }

    int getCountOfRunningHomeScreenToday() {
        // The stored count is not cleared at midnight; it is only hidden. For example, a count of
        // 3 saved yesterday reads as 0 today until a new last-run time is written.
        if (!android.text.format.DateUtils.isToday(getLastRunningHomeScreenTime())) {
            return 0;
        }
        return sharedPreferences.getInt(COUNT_OF_RUNNING_HOME_SCREEN_TODAY, 0);
    }

    void setCountOfRunningHomeScreenToday(int alreadyShownHomeScreenCount) {
        sharedPreferences.edit().putInt(COUNT_OF_RUNNING_HOME_SCREEN_TODAY, alreadyShownHomeScreenCount).apply();
    }
}
