package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

// SKELETON
public class UserBackground implements IVideoBackground {
    public UserBackground(String p0, boolean p1) {
    }
    public String getFilename() {
        return null;
    }
    public int getStageId() {
        return 0;
    }
    public AssetType getType() {
        return null;
    }
}
