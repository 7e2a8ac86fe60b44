package com.galsalio.sdk.models;

// SKELETON
public class BundleFeature {
    public int getBundleId() {
        return 0;
    }
}
