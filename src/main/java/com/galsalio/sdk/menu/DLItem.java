/*
 * Pairs a numeric id with a display label for one drawer row, so the list shows text while the
 * selection callback receives the id.
 */
package com.galsalio.sdk.menu;

/**
 * One entry of the drawer list: the id that the drawer hands to
 * TopMenuCallback.onTopMenuItemSelected, and the label that the list shows.
 */
public class DLItem {
    private final int mId;
    private final String mLabel;

    /**
     * Ids are not checked for uniqueness; two items with one id can't be told apart by the
     * callback.
     */
    public DLItem(int id, String label) {
        mId = id;
        mLabel = label;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The drawer's list adapter shows an item through its label.
     */
    @Override
    public String toString() {
        return mLabel;
    }
}
