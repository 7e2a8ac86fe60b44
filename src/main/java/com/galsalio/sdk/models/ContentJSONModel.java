/*
 * Holds the whole shop as parsed from JSON. The caller runs prepare() to index the stories and
 * restore which free bundles were already downloaded, and addBaseUrlToAll() to turn relative image
 * paths into urls. Both walk the same bundles list, so they belong after parsing and linking.
 * Lookups then use storiesMap or a linear scan of bundles, and chooseInitialBundleId picks a
 * starting bundle from any list the caller passes.
 */
package com.galsalio.sdk.models;

import android.content.SharedPreferences;

import com.galsalio.sdk.content.AppStatePersistence;
import com.galsalio.sdk.content.util.ImageSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop: categories, bundles with their stories and stages, featured bundles and the base url
 * of its images. JSONParser fills the public fields from the shop JSON (the field names are the
 * JSON keys); ContentJSONParser links bundles to features and categories, and prepare() finishes
 * it for use.
 */
public class ContentJSONModel {

    /**
     * Prefix for every relative image path; addBaseUrlToAll passes it to ImageSizeUtil along with
     * each path.
     */
    public String baseUrl;
    public List<CharCategory> categories = new ArrayList<CharCategory>();
    public List<CharBundle> bundles = new ArrayList<CharBundle>();
    public List<BundleFeature> features = new ArrayList<BundleFeature>();

    /** Every story of every bundle by story id; filled by prepare(). */
    public transient Map<Integer, CharStory> storiesMap = new HashMap<Integer, CharStory>();

    /**
     * Gives each story its bundle id, maps the stories by id, and marks as owned the free bundles
     * that were downloaded before (those in the saved bundle order). Paid bundles become owned
     * only through the store.
     */
    public void prepare(SharedPreferences prefs) {
        // A fresh map is built and then assigned whole, so a second call to prepare leaves no
        // stories from an earlier bundle list behind. If two bundles contain the same story id,
        // the later bundle's story wins.
        Map<Integer, CharStory> stories = new HashMap<Integer, CharStory>();
        for (CharBundle bundle : bundles) {
            for (CharStory story : bundle.getStories()) {
                story.setBundleId(bundle.getId());
                stories.put(story.getId(), story);
            }
        }
        storiesMap = stories;

        // The saved bundle order serves as the record of downloaded bundle ids.
        List<Integer> downloaded = new AppStatePersistence(prefs).getBundleOrder();
        for (CharBundle bundle : bundles) {
            // Only free bundles are restored here. A free non-premium bundle is owned anyway, so
            // in effect this restores free premium ones. Paid bundles keep whatever ownership the
            // store gives them.
            if (bundle.isFree() && downloaded.contains(bundle.getId())) {
                bundle.setOwned(true);
            }
        }
    }

    /** Makes the relative image and sprite paths of all stories full urls. */
    public void addBaseUrlToAll(ImageSizeUtil sizeUtil) {
        // Each path is replaced in place, so this runs once per parsed model. The order of the
        // steps doesn't matter, because each field is handled on its own.
        for (CharBundle bundle : bundles) {
            for (CharStory story : bundle.getStories()) {
                story.characterImage = sizeUtil.getImageUrl(baseUrl, story.characterImage);
                for (BGStage stage : story.getStages()) {
                    stage.stageImage = sizeUtil.getImageUrl(baseUrl, stage.stageImage);
                }
                // The animation is optional, so a story without one is skipped instead of hitting
                // a NullPointerException.
                if (story.animation != null) {
                    story.animation.sprite = sizeUtil.getImageUrl(baseUrl, story.animation.sprite);
                }
            }
        }
    }

    /**
     * The bundle to start with: the preferred one if it is in the list (and owned, unless
     * unowned bundles are allowed), else the first such bundle, else the first bundle.
     *
     * @return 0 for an empty list.
     */
    public static int chooseInitialBundleId(List<CharBundle> bundles, boolean allowUnowned, int preferredBundleId) {
        // Example: [id 3 unowned, id 5 owned, id 7 owned] with allowUnowned false. Preferred 7
        // returns 7. Preferred 9 returns 5, the first eligible bundle. If none were owned it
        // returns 3. An empty list returns 0.
        CharBundle first = null;
        for (CharBundle bundle : bundles) {
            if (allowUnowned || bundle.isOwned()) {
                if (bundle.getId() == preferredBundleId) {
                    return preferredBundleId;
                }
                if (first == null) {
                    first = bundle;
                }
            }
        }
        // Fallback when no bundle qualified: take the first bundle even though it isn't owned.
        if (first == null && !bundles.isEmpty()) {
            first = bundles.get(0);
        }
        return first == null ? 0 : first.getId();
    }

    /**
     * Same lookup as getBundleById; it also returns null when no bundle has the id.
     */
    public CharBundle getBundle(int bundleId) {
        return getBundleById(bundleId);
    }

    /**
     * @return null when no bundle has that id.
     */
    public CharBundle getBundleById(int bundleId) {
        for (CharBundle bundle : bundles) {
            if (bundle.getId() == bundleId) {
                return bundle;
            }
        }
        return null;
    }
}
