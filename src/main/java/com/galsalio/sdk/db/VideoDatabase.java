/*
 * Opens the SQLite database that GalsalioProvider names and versions, and builds both tables from
 * their TableBuilder definitions. getInstance keeps one helper per application context.
 * SQLiteOpenHelper calls onCreate for a fresh database and onUpgrade when the stored version is
 * lower. upgradeTable handles each table on its own.
 */
package com.galsalio.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsalio.sdk.db.util.TableBuilder;
import com.galsalio.sdk.logging.DefaultLogger;

/**
 * The database behind GalsalioProvider: the tables of GalsalioTable, created and upgraded from
 * their TableBuilder definitions. One instance per application.
 */
public class VideoDatabase extends SQLiteOpenHelper {

    public static final String TAG = DefaultLogger.makeLogTag(VideoDatabase.class);

    private static VideoDatabase sInstance;
    private static Context sContext;

    public static synchronized VideoDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is cached so no activity is held, and a new helper is built only
        // when that context differs from the cached one.
        if (sInstance == null || sContext != appContext) {
            sInstance = new VideoDatabase(appContext);
            sContext = appContext;
        }
        return sInstance;
    }

    private VideoDatabase(Context context) {
        super(context, GalsalioProvider.DATABASE_NAME, null, GalsalioProvider.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DefaultLogger.i(TAG, "onCreate - version " + GalsalioProvider.DATABASE_VERSION);
        db.execSQL(GalsalioTable.Video.getTable().getCreateSql(GalsalioTable.Video.TABLE_NAME));
        db.execSQL(GalsalioTable.VideoLikerData.getTable().getCreateSql(GalsalioTable.VideoLikerData.TABLE_NAME));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DefaultLogger.i(TAG, "onUpgrade - " + oldVersion + " to " + newVersion);
        upgradeTable(db, GalsalioTable.Video.TABLE_NAME, GalsalioTable.Video.getTable(), oldVersion, newVersion);
        upgradeTable(db, GalsalioTable.VideoLikerData.TABLE_NAME, GalsalioTable.VideoLikerData.getTable(), oldVersion, newVersion);
    }

    private static void upgradeTable(SQLiteDatabase db, String table, TableBuilder definition, int oldVersion, int newVersion) {
        // A table whose earliest columns are newer than the stored version did not exist yet, so
        // it is created whole. For example, a table created in version 3 and upgraded from 2 gets
        // CREATE TABLE, not ALTER statements.
        if (definition.getCreatedVersion() > oldVersion) {
            db.execSQL(definition.getCreateSql(table));
        } else {
            // Otherwise only the columns added after oldVersion are added, in definition order. An
            // empty list leaves the table unchanged.
            for (String sql : definition.getUpgradeSql(table, oldVersion, newVersion)) {
                db.execSQL(sql);
            }
        }
    }
}
