/*
 * Collects a table name and where clauses with their bound arguments, then runs them as a query or
 * update on a given SQLiteDatabase. Arguments are kept in the order where() was called, which must
 * match the order of the ? placeholders across the joined clauses. table() must be called before
 * query or update.
 */
package com.galsalio.sdk.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and the selection of a query or update step by step. Each where() adds a
 * condition joined by AND, with its arguments as parameters; an empty selection adds nothing.
 */
public class SelectionBuilder {

    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder() {
    }

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Each clause is wrapped in parentheses so an OR inside it stays grouped. For example,
        // where("a=? OR b=?") then where("c=?") gives (a=? OR b=?) AND (c=?).
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            // An empty selection returns earlier, so any arguments passed with it are dropped
            // along with it.
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String getSelection() {
        // With no clauses the selection is null, which matches every row, so update() then changes
        // the whole table.
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    private String[] getSelectionArgs() {
        // Returns null rather than an empty array when there are no arguments.
        return mSelectionArgs.isEmpty() ? null : mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }
}
