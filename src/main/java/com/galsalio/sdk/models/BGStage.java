package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

// SKELETON
public class BGStage implements IVideoBackground {
    public BGStage() {
    }
    public int stageId;
    public String stageImage;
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
