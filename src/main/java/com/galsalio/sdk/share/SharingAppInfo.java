package com.galsalio.sdk.share;

// SKELETON
public class SharingAppInfo {
    public ShareApp getType() {
        return null;
    }
}
