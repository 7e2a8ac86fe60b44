package com.galsalio.sdk.ui.pager.cache;

// SKELETON
public class CachedImage {
    public CachedImage(int p0, float p1, float p2) {
    }
    public CachedImage(String p0, float p1, float p2) {
    }
    public int getKey() {
        return 0;
    }
}
