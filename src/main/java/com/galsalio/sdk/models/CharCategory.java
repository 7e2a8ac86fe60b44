package com.galsalio.sdk.models;

// SKELETON
public class CharCategory {
    public void addBundle(CharBundle p0) {
    }
    public void addFeaturedBundle(CharBundle p0) {
    }
    public int[] getJSONBundleIds() {
        return null;
    }
    public int[] getJSONFeatureIds() {
        return null;
    }
    public String getName() {
        return null;
    }
}
