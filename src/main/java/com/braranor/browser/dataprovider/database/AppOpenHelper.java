/*
 * Opens the database with the generated table creation, but on upgrade from below version 4 only
 * adds the VideoPlayer table if missing, keeping every other table and row.
 */
package com.braranor.browser.dataprovider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class AppOpenHelper extends DaoMaster.DevOpenHelper {

    public AppOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    // keeps existing data; only adds the table introduced in schema version 4
    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        if (oldVersion < 4) {
            VideoPlayerDao.createTable(db, true);
        }
    }
}
