/*
 * The common view of the three background kinds that a video job accepts: what the image is, which
 * stage id goes with the job, and which asset type it is.
 */
package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

/** The background of a video job: a shop stage, a user's image or a cloned video's background. */
public interface IVideoBackground {
    /** The image: a url, or a local path for a user background. */
    String getFilename();

    /** The stage id sent with the job; only stages have a positive id. */
    int getStageId();

    /**
     * Each implementation returns one fixed AssetType value.
     */
    AssetType getType();
}
