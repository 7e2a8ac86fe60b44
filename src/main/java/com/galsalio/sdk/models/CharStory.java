package com.galsalio.sdk.models;

import java.util.List;

// SKELETON
public class CharStory {
    public CharStory() {
    }
    public String characterImage;
    public int storyId;
    public CharStory.Animation getAnimation() {
        return null;
    }
    public int getBundleId() {
        return 0;
    }
    public BGStage getDefaultStage() {
        return null;
    }
    public int getId() {
        return 0;
    }
    public String getNameForTracking() {
        return null;
    }
    public List<BGStage> getStages() {
        return null;
    }
    public boolean hasAnimation() {
        return false;
    }
    public boolean isFeatured() {
        return false;
    }
    public boolean isPremium() {
        return false;
    }
    public static class Animation {
        public String getSpriteUrl() {
            return null;
        }
    }
}
