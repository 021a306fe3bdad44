/*
 * Base for preference stores. A subclass names a file, and these helpers then read and write typed
 * values in that one private SharedPreferences file. A single static Gson is shared by every
 * subclass for JSON values.
 */
package com.cyratra.android.plus.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Base class for SharedPreferences access. It uses the same SharedPreferences instance for all variables.
 */
public abstract class BasePreferences {

    protected final SharedPreferences sharedPreferences;
    protected static final Gson gson = new Gson();

    protected BasePreferences(Context context, String preferencesName) {
        this.sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    protected void putString(String key, String value) {
        // apply() updates memory at once but writes to disk in the background, so a value saved
        // just before the process dies may be lost.
        sharedPreferences.edit().putString(key, value).apply();
    }

    protected String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    protected void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    protected int getInt(String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from absence.
        // isLimitReached treats -1 as no limit.
        return sharedPreferences.getInt(key, -1);
    }

    protected void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    protected long getLong(String key) {
        // As with getInt, a missing key reads as -1.
        return sharedPreferences.getLong(key, -1);
    }

    protected void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key) {
        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }
}
