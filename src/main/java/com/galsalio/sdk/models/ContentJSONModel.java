package com.galsalio.sdk.models;

import android.content.SharedPreferences;
import com.galsalio.sdk.content.util.ImageSizeUtil;
import java.util.List;
import java.util.Map;

// SKELETON
public class ContentJSONModel {
    public String baseUrl;
    public List<CharBundle> bundles;
    public List<CharCategory> categories;
    public List<BundleFeature> features;
    public java.util.Map<Integer, CharStory> storiesMap;
    public void addBaseUrlToAll(ImageSizeUtil p0) {
    }
    public static int chooseInitialBundleId(List<CharBundle> p0, boolean p1, int p2) {
        return 0;
    }
    public CharBundle getBundle(int p0) {
        return null;
    }
    public CharBundle getBundleById(int p0) {
        return null;
    }
    public CharBundle getBundleById(Integer p0) {
        return null;
    }
    public void prepare(SharedPreferences p0) {
    }
}
