/*
 * Holds one background stage, read from the shop JSON, and presents it as a video background of
 * the shop's own kind.
 */
package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

/** A background stage of a story, from the shop JSON. */
public class BGStage implements IVideoBackground {

    public int stageId;
    /**
     * Starts as a path relative to the shop's baseUrl and becomes a full url once
     * ContentJSONModel.addBaseUrlToAll has run.
     */
    public String stageImage;

    public BGStage() {
    }

    @Override
    public String getFilename() {
        return stageImage;
    }

    @Override
    public int getStageId() {
        return stageId;
    }

    @Override
    public AssetType getType() {
        return AssetType.GALSALIO;
    }
}
