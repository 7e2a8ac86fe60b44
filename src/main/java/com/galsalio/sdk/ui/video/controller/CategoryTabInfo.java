package com.galsalio.sdk.ui.video.controller;

import com.galsalio.sdk.video.loader.VideoDataCache;

// SKELETON
public class CategoryTabInfo {
    public com.galsalio.sdk.video.loader.VideoDataCache.Category getPublicCategoryData() {
        return null;
    }
    public String getTitle() {
        return null;
    }
    public boolean isUserCategory() {
        return false;
    }
}
