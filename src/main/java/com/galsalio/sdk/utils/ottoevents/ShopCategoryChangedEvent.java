package com.galsalio.sdk.utils.ottoevents;

import com.galsalio.sdk.models.CharCategory;

/**
 * Carries a newly selected shop category and, optionally, the last clicked bundle.
 */
public class ShopCategoryChangedEvent {

    private CharCategory currentCategory;
    /**
     * -1 means no bundle was clicked; readers must check for it before using the id.
     */
    private final int lastClickedBundleId;

    /** if no bundle has been selected, simple use -1 */
    public ShopCategoryChangedEvent(CharCategory newCategory) {
        this.currentCategory = newCategory;
        this.lastClickedBundleId = -1;
    }

    public ShopCategoryChangedEvent(CharCategory newCategory, int newSelectedBundleId) {
        this.currentCategory = newCategory;
        this.lastClickedBundleId = newSelectedBundleId;
    }

    /**
     * Returns -1 when built with the one-argument constructor.
     */
    public int getCurrentSelectedBundleId() {
        return lastClickedBundleId;
    }

    public CharCategory getCurrentCategory() {
        return currentCategory;
    }
}
