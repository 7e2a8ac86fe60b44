package com.galsalio.sdk.share;

import android.content.Context;

// SKELETON
public class SharingAppListSorting {
    public SharingAppListSorting(Context p0) {
    }
    public void notifyAppShared(ShareApp p0) {
    }
}
