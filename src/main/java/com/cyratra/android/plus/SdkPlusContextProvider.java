/*
 * Content provider that serves no data: Android creates providers at process start before
 * Application.onCreate, and this one uses onCreate only to hand the application context to two
 * static holders. Every query and write method returns null or zero.
 */
package com.cyratra.android.plus;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyratra.android.plus.homeScreenNews.TBHomeScreenNewsManager;

public class SdkPlusContextProvider extends ContentProvider {
    @Override
    @SuppressLint("NewApi")
    public boolean onCreate() {
        Context applicationContext = getContext();
        if (applicationContext == null) {
            // Both static holders need a context, so the app fails at startup instead of running
            // with none.
            throw new IllegalStateException("application context is null");
        }
        TaboolaPlus.setApplicationContext(applicationContext);
        TBHomeScreenNewsManager.setApplicationContext(applicationContext);

        return true;
    }

    /**
     * No data is exposed; the query, type, insert, delete and update methods below all return null
     * or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
