/*
 * Holds one shop category in two forms: the bundle ids as the JSON lists them, and the bundle
 * objects that ContentJSONParser later adds through addBundle and addFeaturedBundle. The getters
 * hand out the live lists, so any change made through them is seen by every reader.
 */
package com.galsalio.sdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the shop: a name (or a header image path relative to the shop's baseUrl) and the
 * ids of its bundles as the JSON lists them. ContentJSONParser links the bundles themselves.
 */
public class CharCategory {

    public String name;
    /**
     * Defaults to empty arrays, so a category that lacks these keys leaves nothing to link rather
     * than a null to check.
     */
    public int[] bundleIds = new int[0];
    public int[] featuredBundleIds = new int[0];

    /**
     * Filled in the order the parser adds bundles; duplicates are not filtered, and these lists
     * are not part of the JSON.
     */
    private transient List<CharBundle> mBundles = new ArrayList<CharBundle>();
    private transient List<CharBundle> mFeaturedBundles = new ArrayList<CharBundle>();

    public String getName() {
        return name;
    }

    public int[] getJSONBundleIds() {
        return bundleIds;
    }

    public int[] getJSONFeatureIds() {
        return featuredBundleIds;
    }

    public void addBundle(CharBundle bundle) {
        mBundles.add(bundle);
    }

    public void addFeaturedBundle(CharBundle bundle) {
        mFeaturedBundles.add(bundle);
    }

    public List<CharBundle> getBundles() {
        return mBundles;
    }

    public List<CharBundle> getFeaturedBundles() {
        return mFeaturedBundles;
    }
}
