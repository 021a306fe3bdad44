/*
 * Open helper for the download database that upgrades in place instead of dropping tables, as
 * DevOpenHelper does.
 */
package com.braranor.browser.downloadprovider.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDaoHelper extends DaoMaster.OpenHelper {

    public DownloadDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        // Only versions below 4 act, for example 3 to 4. Upgrading from 4 or higher runs nothing.
        if (oldVersion < 4) {
            MigrationHelper.getInstance().migrate(db, EDownloadInfoDao.class);
            // True is the ifNotExists flag, which tolerates an already existing tag table.
            EDownloadTagDao.createTable(db,true);
        }
    }
}
