package com.galsalio.sdk.db.util;

// SKELETON
public class TableBuilder {
    public TableBuilder() {
    }
    public TableBuilder integer(String p0) {
        return null;
    }
    public TableBuilder integer(String p0, int p1) {
        return null;
    }
    public TableBuilder other(String p0, String p1) {
        return null;
    }
    public TableBuilder real(String p0) {
        return null;
    }
    public TableBuilder sinceVersion(int p0) {
        return null;
    }
    public TableBuilder text(String p0) {
        return null;
    }
    public TableBuilder text(String p0, String p1) {
        return null;
    }
}
