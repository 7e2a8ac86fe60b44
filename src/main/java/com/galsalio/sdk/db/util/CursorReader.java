/*
 * Reads typed values from a cursor's current row by column name, looking up the index on every
 * call. The caller positions the cursor and closes it. Every getter goes through index(), which
 * turns both absent columns and NULL cells into -1.
 */
package com.galsalio.sdk.db.util;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name. A column that the cursor lacks, or a NULL
 * value, reads as null for strings and enums and as 0 for numbers.
 */
public class CursorReader {

    private final Cursor mCursor;

    public CursorReader(Cursor cursor) {
        mCursor = cursor;
    }

    private int index(String column) {
        int index = mCursor.getColumnIndex(column);
        // getColumnIndex gives -1 for an unknown column, and a NULL cell is mapped to -1 too. Each
        // getter then returns its default instead of asking the cursor to convert NULL.
        return index >= 0 && !mCursor.isNull(index) ? index : -1;
    }

    public String read(String column) {
        int index = index(column);
        return index < 0 ? null : mCursor.getString(index);
    }

    public int readInt(String column) {
        int index = index(column);
        return index < 0 ? 0 : mCursor.getInt(index);
    }

    public long readLong(String column) {
        int index = index(column);
        return index < 0 ? 0 : mCursor.getLong(index);
    }

    public float readFloat(String column) {
        int index = index(column);
        return index < 0 ? 0 : mCursor.getFloat(index);
    }

    /**
     * @return null also for a name that is no constant of the enum.
     */
    public <E extends Enum<E>> E readEnum(String column, Class<E> enumClass) {
        String name = read(column);
        if (name == null) {
            return null;
        }
        try {
            // valueOf needs the exact constant name, case included, so a stored lower-case name
            // gives null.
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
