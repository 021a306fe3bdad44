/*
 * For each DAO class in the given order, migrate keeps the rows in a _TEMP copy and reads the
 * copy's column names. It then rebuilds the table through the DAO's static dropTable and
 * createTable, inserts the rows back and drops the copy. Columns missing from the DAO's properties
 * are not copied back.
 */
package com.braranor.browser.downloadprovider.dao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Upgrades a table in place: its rows are copied aside, the table is rebuilt from the DAO's current
 * schema, and every column the old table had is copied back. New NOT NULL columns get 0.
 */
public class MigrationHelper {
    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + "_TEMP\"";
            // Removes a copy left by an earlier run that stopped before its final DROP; without
            // this step CREATE TABLE would fail.
            db.execSQL("DROP TABLE IF EXISTS " + temp);
            db.execSQL("CREATE TABLE " + temp + " AS SELECT * FROM " + table);
            List<String> oldColumns;
            // LIMIT 0 returns no rows, only the column names of the copy.
            Cursor cursor = db.rawQuery("SELECT * FROM " + temp + " LIMIT 0", null);
            try {
                oldColumns = Arrays.asList(cursor.getColumnNames());
            } finally {
                cursor.close();
            }
            try {
                daoClass.getMethod("dropTable", Database.class, boolean.class).invoke(null, db, true);
                // false means no IF NOT EXISTS, which works because dropTable has just removed the
                // table. If either call throws, the rows are left only in the temp table.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
            } catch (Exception e) {
                throw new IllegalStateException("can't rebuild " + table, e);
            }
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (Property property : config.properties) {
                String column = "\"" + property.columnName + "\"";
                boolean old = oldColumns.contains(property.columnName);
                // A new column of a primitive type is filled with 0. A new boxed or String column
                // is left out of the insert, so it gets NULL or the column's default. For example,
                // old ID and TAG with new ID, TAG, CREATE_TIME (long) and RESERVED1 (String) give
                // INSERT (ID, TAG, CREATE_TIME) SELECT ID, TAG, 0.
                if (!old && !property.type.isPrimitive()) continue;
                if (columns.length() > 0) {
                    columns.append(',');
                    values.append(',');
                }
                columns.append(column);
                values.append(old ? column : "0");
            }
            db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + values + " FROM " + temp);
            db.execSQL("DROP TABLE " + temp);
        }
    }
}
