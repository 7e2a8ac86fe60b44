package com.galsalio.sdk.models;

import java.util.List;

// SKELETON
public class CharBundle {
    public CharBundle() {
    }
    public boolean autoLoad;
    public int bundleId;
    public String productId;
    public int getId() {
        return 0;
    }
    public String getNameForTracking() {
        return null;
    }
    public String getPrice() {
        return null;
    }
    public CharBundle.StoreData getStoreData() {
        return null;
    }
    public List<CharStory> getStories() {
        return null;
    }
    public CharStory getStoryById(int p0) {
        return null;
    }
    public boolean isAvailableForAge(int p0) {
        return false;
    }
    public boolean isFree() {
        return false;
    }
    public boolean isOwned() {
        return false;
    }
    public boolean isPremium() {
        return false;
    }
    public void setFeature(BundleFeature p0) {
    }
    public static class StoreData {
        public String name;
        public String price;
        public String price_currency;
    }
}
