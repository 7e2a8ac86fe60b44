package com.galsalio.sdk.db.util;

import android.content.ContentValues;

// SKELETON
public class ContentValuesBuilder {
    public ContentValuesBuilder() {
    }
    public ContentValues get() {
        return null;
    }
    public ContentValuesBuilder put(String p0, Enum p1) {
        return null;
    }
    public ContentValuesBuilder put(String p0, float p1) {
        return null;
    }
    public ContentValuesBuilder put(String p0, int p1) {
        return null;
    }
    public ContentValuesBuilder put(String p0, String p1) {
        return null;
    }
}
