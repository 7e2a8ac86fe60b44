package com.galsalio.sdk.db.util;

import android.database.Cursor;

// SKELETON
public class CursorReader {
    public CursorReader(Cursor p0) {
    }
    public String read(String p0) {
        return null;
    }
    public <E extends java.lang.Enum<E>> E readEnum(String p0, Class<E> p1) {
        return null;
    }
    public float readFloat(String p0) {
        return 0;
    }
    public int readInt(String p0) {
        return 0;
    }
}
