package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

// SKELETON
public interface IVideoBackground {
    String getFilename();
    int getStageId();
    AssetType getType();
}
