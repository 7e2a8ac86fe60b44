package com.galsalio.sdk.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// SKELETON
public class SelectionBuilder {
    public SelectionBuilder() {
    }
    public Cursor query(SQLiteDatabase p0, String[] p1, String p2) {
        return null;
    }
    public SelectionBuilder table(String p0) {
        return null;
    }
    public int update(SQLiteDatabase p0, ContentValues p1) {
        return 0;
    }
    public SelectionBuilder where(String p0, String p1) {
        return null;
    }
    public SelectionBuilder where(String p0, String[] p1) {
        return null;
    }
}
