/*
 * Collects everything an activity needs to build its navigation drawer. The constructor wraps the
 * nav items in a platform list adapter at once, so the adapter and getNavItems share one array and
 * one order. The drawer's list can then turn a clicked row position straight into the item at that
 * index. The other values are resource ids and action menu ids, stored as given for the drawer
 * setup code to read.
 */
package com.galsalio.sdk.menu;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

/**
 * What an activity's drawer holds: the nav items, the adapter that lists them in the same order
 * (DLMenuComponent indexes the items by list position), the drawer shadow drawable, the
 * open/close descriptions for the drawer toggle and the action menu items hidden while the
 * drawer is open.
 */
public class DLActivityConfiguration {

    /**
     * List position i in the drawer is mNavItems[i], because the adapter below is built from this
     * same array.
     */
    private final DLItem[] mNavItems;
    private final ListAdapter mBaseAdapter;
    private final int mDrawerShadow;
    /**
     * The string resource ids for the drawer toggle's open and close descriptions, kept
     * unresolved.
     */
    private final int mDrawerOpenDesc;
    private final int mDrawerCloseDesc;
    private final int[] mItemsToHideWhenDrawerOpen;

    public DLActivityConfiguration(Context context, DLItem[] navItems, int drawerShadowResId,
                                   int drawerOpenDescResId, int drawerCloseDescResId,
                                   int... actionMenuItemsToHideWhenDrawerOpen) {
        mNavItems = navItems;
        // The built-in activated row layout shows each item through its toString, which for a
        // DLItem is the label, and keeps the row highlighted while it is the selected one.
        mBaseAdapter = new ArrayAdapter<DLItem>(context, android.R.layout.simple_list_item_activated_1, navItems);
        mDrawerShadow = drawerShadowResId;
        mDrawerOpenDesc = drawerOpenDescResId;
        mDrawerCloseDesc = drawerCloseDescResId;
        // Varargs: when the caller passes no menu ids this is an empty array, not null, so callers
        // can loop over it without a check.
        mItemsToHideWhenDrawerOpen = actionMenuItemsToHideWhenDrawerOpen;
    }

    public int[] getActionMenuItemsToHideWhenDrawerOpen() {
        return mItemsToHideWhenDrawerOpen;
    }

    public ListAdapter getBaseAdapter() {
        return mBaseAdapter;
    }

    public int getDrawerCloseDesc() {
        return mDrawerCloseDesc;
    }

    public int getDrawerOpenDesc() {
        return mDrawerOpenDesc;
    }

    public int getDrawerShadow() {
        return mDrawerShadow;
    }

    public DLItem[] getNavItems() {
        return mNavItems;
    }
}
