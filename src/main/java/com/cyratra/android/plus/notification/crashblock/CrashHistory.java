/*
 * Stores crash times in a private SharedPreferences file. They are kept as a JSON list that is
 * read and rewritten whole on each call, beside one timestamp that marks when blocking last began.
 * Callers record a crash and then prune to a cutoff to get the count still inside the window.
 * Every write uses commit(), so the data is on disk before the method returns.
 */
package com.cyratra.android.plus.notification.crashblock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CrashHistory {

    private SharedPreferences preferences;

    private Gson gson;

    private static final String CRASH_LIST = "crash_list";
    private static final String LAST_CRASH_TIMESTAMP = "last_crash_timestamp";

    CrashHistory(Context context) {
        // The file name is fixed, so every instance, whatever the context, shares the same list
        // and timestamp.
        preferences = context.getSharedPreferences("com.cyratra.android.reader.EXEPTION_PREFERENCES_KEY", Context.MODE_PRIVATE);
        gson = new Gson();
    }

    void recordCrash(long timeStampMs) {
        List<Long> crashes = loadCrashList();
        crashes.add(timeStampMs);
        String crashListStr = gson.toJson(crashes);
        // commit() writes synchronously, so the entry reaches disk before the process can die.
        preferences.edit().putString(CRASH_LIST, crashListStr).commit();
    }

    /**
     * Removes timestamps older then cutoffTimestampMs. Returns number of crashes that remain recorded.
     */
    int pruneCrashesBefore(long cutoffTimestampMs) {
        List<Long> crashes = loadCrashList();
        if (crashes.isEmpty()) {
            // An empty or absent list returns here without writing anything back.
            return 0;
        }
        Iterator<Long> iterator = crashes.iterator();
        while (iterator.hasNext()) {
            long crashTimeMs = iterator.next();
            // A crash exactly at the cutoff is kept. With cutoff 100, the list [50, 100, 150]
            // becomes [100, 150] and 2 is returned.
            if (crashTimeMs < cutoffTimestampMs) {
                iterator.remove();
            }
        }
        String crashListStr = gson.toJson(crashes);
        preferences.edit().putString(CRASH_LIST, crashListStr).commit();
        return crashes.size();
    }

    long getLastCrashTimestamp() {
        // Returns 0 when no block has ever been recorded.
        return preferences.getLong(LAST_CRASH_TIMESTAMP, 0);
    }

    void setLastCrashTimestamp(long timeStampMs) {
        preferences.edit().putLong(LAST_CRASH_TIMESTAMP, timeStampMs).commit();
    }

    private List<Long> loadCrashList() {
        String savedCrashList = preferences.getString(CRASH_LIST, null);
        // The TypeToken makes Gson build Long elements, not its default Double.
        Type type = new TypeToken<ArrayList<Long>>() {}.getType();
        List<Long> crashes = gson.fromJson(savedCrashList, type);
        // Gson yields null for a missing key, so a new install starts with an empty list.
        if (crashes == null) {
            crashes = new ArrayList<>();
        }
        return crashes;
    }
}
