package com.galsalio.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

// SKELETON
public class VideoDatabase extends android.database.sqlite.SQLiteOpenHelper {
    public static VideoDatabase getInstance(Context p0) {
        return null;
    }
    public SQLiteDatabase getWritableDatabase() {
        return null;
    }
    private VideoDatabase(Context context) {
        super(context, GalsalioProvider.DATABASE_NAME, null, GalsalioProvider.DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
