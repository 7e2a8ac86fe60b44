package com.galsalio.sdk.cache;

import android.content.Context;

// SKELETON
public class GalsalioCacheManager {
    public GalsalioCacheManager.ImageCache getGalsalioCache() {
        return null;
    }
    public static GalsalioCacheManager getInstance() {
        return null;
    }
    public void init(Context p0) {
    }
    public static class ImageCache {
        public void clearCache() {
        }
    }
}
