package com.galsalio.sdk.ui.pager.cache;

import android.graphics.Bitmap;

// SKELETON
public class BitmapPagerCache {
    public void cacheBitmap(CachedImage p0) {
    }
    public void cacheBitmap(int p0, float p1, float p2) {
    }
    public Bitmap getBitmap(int p0) {
        return null;
    }
}
