package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

// SKELETON
public class ClonedBackground implements IVideoBackground {
    public ClonedBackground(String p0) {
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
