package com.galsalio.sdk.menu;

import android.widget.ListAdapter;

// SKELETON
public class DLActivityConfiguration {
    public int[] getActionMenuItemsToHideWhenDrawerOpen() {
        return null;
    }
    public ListAdapter getBaseAdapter() {
        return null;
    }
    public int getDrawerCloseDesc() {
        return 0;
    }
    public int getDrawerOpenDesc() {
        return 0;
    }
    public int getDrawerShadow() {
        return 0;
    }
    public DLItem[] getNavItems() {
        return null;
    }
}
