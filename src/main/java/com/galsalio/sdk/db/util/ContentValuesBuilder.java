/*
 * Wraps one ContentValues and returns itself from each put, so columns can be chained before
 * get(). get hands out that same instance, so puts made after get still change it.
 */
package com.galsalio.sdk.db.util;

import android.content.ContentValues;

/**
 * Builds ContentValues in a chain. Enums are stored by name; a null enum or string is stored as
 * NULL.
 */
public class ContentValuesBuilder {

    private final ContentValues mValues = new ContentValues();

    public ContentValuesBuilder() {
    }

    public ContentValues get() {
        return mValues;
    }

    public ContentValuesBuilder put(String key, Enum<?> value) {
        // Enums are stored by name(), so CursorReader.readEnum can turn them back with
        // Enum.valueOf. Renaming a constant leaves values stored under the old name unreadable.
        mValues.put(key, value == null ? null : value.name());
        return this;
    }

    public ContentValuesBuilder put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder put(String key, int value) {
        mValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder put(String key, long value) {
        mValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder put(String key, float value) {
        mValues.put(key, value);
        return this;
    }
}
