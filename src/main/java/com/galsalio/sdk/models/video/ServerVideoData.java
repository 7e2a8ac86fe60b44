package com.galsalio.sdk.models.video;

// SKELETON
public class ServerVideoData {
    public String getBackgroundImage() {
        return null;
    }
    public int getBundleId() {
        return 0;
    }
    public String getBundleNameForTracking() {
        return null;
    }
    public String getCharacterImage() {
        return null;
    }
    public int getStageId() {
        return 0;
    }
    public int getStoryId() {
        return 0;
    }
    public String getStoryNameForTracking() {
        return null;
    }
}
