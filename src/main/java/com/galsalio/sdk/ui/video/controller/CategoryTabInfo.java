/*
 * Holds a tab's title and, for a server category, the category data itself. The absence of that
 * data is what marks a tab as the user's own.
 */
package com.galsalio.sdk.ui.video.controller;

import com.galsalio.sdk.video.loader.VideoDataCache;

/**
 * One tab of the video categories: a public category from the server, or a list of the user's
 * own (then there is no public category data).
 */
public class CategoryTabInfo {

    private final String mTitle;
    private final VideoDataCache.Category mPublicCategory;

    public CategoryTabInfo(VideoDataCache.Category publicCategory) {
        // A null category fails here, since its title is read directly.
        mTitle = publicCategory.title;
        mPublicCategory = publicCategory;
    }

    public CategoryTabInfo(String userCategoryTitle) {
        mTitle = userCategoryTitle;
        mPublicCategory = null;
    }

    public VideoDataCache.Category getPublicCategoryData() {
        return mPublicCategory;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isUserCategory() {
        return mPublicCategory == null;
    }
}
