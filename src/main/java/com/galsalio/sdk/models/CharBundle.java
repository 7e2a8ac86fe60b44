/*
 * Holds a shop bundle's JSON fields together with runtime state that is set after parsing: its
 * feature, its store listing and whether the user acquired it. isOwned combines the stored flag
 * with the free and premium flags. getPrice reads through the store data, so it stays null until
 * the store inventory has been merged in.
 */
package com.galsalio.sdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundle of stories from the shop JSON. A free bundle costs nothing; a premium bundle has to be
 * acquired (bought, or downloaded when free) before its premium stories can be used. A paid bundle
 * is sold in the store under its productId.
 */
public class CharBundle {

    public int bundleId;
    public String productId;
    public String trackingName;
    public boolean free;
    public boolean premium;
    /**
     * Read from the shop JSON as given; nothing in this class acts on it.
     */
    public boolean autoLoad;
    /** Youngest user age the bundle is shown to; 0 for everybody. */
    public int minAge;
    /**
     * Starts empty, so getStoryById on a bundle without stories returns null instead of failing.
     */
    public List<CharStory> stories = new ArrayList<CharStory>();

    /**
     * Transient fields are runtime state set through the setters below, by the linking and store
     * steps, not values of the shop JSON.
     */
    private transient BundleFeature mFeature;
    private transient StoreData mStoreData;
    private transient boolean mOwned;

    public CharBundle() {
    }

    public int getId() {
        return bundleId;
    }

    public String getNameForTracking() {
        return trackingName;
    }

    public List<CharStory> getStories() {
        return stories;
    }

    /**
     * @return null when the bundle has no story of that id.
     */
    public CharStory getStoryById(int storyId) {
        // Linear scan in list order; if two stories share an id, the first one is returned.
        for (CharStory story : stories) {
            if (story.getId() == storyId) {
                return story;
            }
        }
        return null;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * A bundle that is free and not premium needs no acquiring; any other is owned once it was
     * bought or downloaded.
     */
    public boolean isOwned() {
        // Example: free=true, premium=false is always owned. free=true, premium=true, or
        // free=false, is owned only after setOwned(true). Note that setOwned(false) can't take
        // ownership away from a free non-premium bundle.
        return mOwned || (free && !premium);
    }

    public void setOwned(boolean owned) {
        mOwned = owned;
    }

    public boolean isAvailableForAge(int age) {
        // Example: minAge 6 accepts age 6 and up and rejects 5. minAge 0 accepts every age that is
        // 0 or more.
        return age >= minAge;
    }

    public void setFeature(BundleFeature feature) {
        mFeature = feature;
    }

    public BundleFeature getFeature() {
        return mFeature;
    }

    /**
     * @return the store's details of the product, or null before the store inventory is merged.
     */
    public StoreData getStoreData() {
        return mStoreData;
    }

    public void setStoreData(StoreData storeData) {
        mStoreData = storeData;
    }

    /**
     * @return the store's price text, or null when the store gave none.
     */
    public String getPrice() {
        // Null-safe: with no store data merged yet this yields null rather than throwing.
        return mStoreData == null ? null : mStoreData.price;
    }

    /** The product as the store lists it. */
    public static class StoreData {
        public String name;
        public String price;
        public String price_currency;
    }
}
