package com.galsalio.sdk.menu;

// SKELETON
public class DLItem {
    public int getId() {
        return 0;
    }
    public String getLabel() {
        return null;
    }
}
