/*
 * Wraps the background image url of another video, so that a cloned video can reuse it as its own
 * background.
 */
package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

/** The background of another video, referenced by its image url when a video is cloned. */
public class ClonedBackground implements IVideoBackground {

    /** The stage a job sends for a cloned background (see JobCreatorData.getJson). */
    public static final int STAGE_ID = -2;

    /**
     * Stored exactly as given; getFilename returns this url, not a local path.
     */
    private String mImageUrl;

    public ClonedBackground(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public String getFilename() {
        return mImageUrl;
    }

    @Override
    public int getStageId() {
        // The fixed value -2 is distinct from UserBackground's -1, so the stage id alone tells the
        // two non-stage kinds apart.
        return STAGE_ID;
    }

    @Override
    public AssetType getType() {
        return AssetType.CLONED;
    }
}
