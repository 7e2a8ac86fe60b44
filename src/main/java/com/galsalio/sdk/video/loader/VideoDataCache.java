package com.galsalio.sdk.video.loader;

// SKELETON
public class VideoDataCache {
    public VideoDataCache() {
    }
    public VideoDataCache.Category getCategoryById(String p0) {
        return null;
    }
    public static class Category {
        public boolean allowPublish;
    }
}
