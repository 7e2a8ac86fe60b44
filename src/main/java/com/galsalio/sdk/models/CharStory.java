/*
 * Holds one story's JSON fields: its images, its stages and an optional sprite animation. It also
 * carries the id of the bundle that owns it, which is unknown until ContentJSONModel.prepare
 * assigns it.
 */
package com.galsalio.sdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A story (animated character) of a bundle, from the shop JSON. Image and sprite paths are
 * relative in the JSON; ContentJSONModel.addBaseUrlToAll makes them full urls.
 */
public class CharStory {

    public int storyId;
    public String trackingName;
    public String characterImage;
    public boolean featured;
    public boolean premium;
    /**
     * The first entry is the story's default stage, per getDefaultStage.
     */
    public List<BGStage> stages = new ArrayList<BGStage>();
    public Animation animation;

    /** Set by ContentJSONModel.prepare from the bundle that holds the story. */
    private transient int mBundleId;

    public CharStory() {
    }

    public int getId() {
        return storyId;
    }

    public int getBundleId() {
        return mBundleId;
    }

    /**
     * Package-private, so only code in the models package can set it; until prepare runs,
     * getBundleId returns 0.
     */
    void setBundleId(int bundleId) {
        mBundleId = bundleId;
    }

    public String getNameForTracking() {
        return trackingName;
    }

    public List<BGStage> getStages() {
        return stages;
    }

    /**
     * @return the first stage, or null for a story without stages.
     */
    public BGStage getDefaultStage() {
        // Guards against both a null list and an empty one, so callers need to check only for a
        // null result.
        return stages == null || stages.isEmpty() ? null : stages.get(0);
    }

    public boolean hasAnimation() {
        // Both the animation object and its sprite must be present; an animation block without a
        // sprite counts as no animation.
        return animation != null && animation.sprite != null;
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isPremium() {
        return premium;
    }

    /** The sprite sheet that animates the story's character. */
    public static class Animation {

        /**
         * Relative in the JSON; it is rewritten to a full url by addBaseUrlToAll.
         */
        public String sprite;

        public String getSpriteUrl() {
            return sprite;
        }
    }
}
