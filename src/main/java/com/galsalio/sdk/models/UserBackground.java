/*
 * Wraps a local image file of the user's as a job background, with a fixed stage id of -1 that
 * marks it as no stage.
 */
package com.galsalio.sdk.models;

import com.galsalio.sdk.models.job.AssetType;

/** A background image of the user's own, uploaded with the job as a file. */
public class UserBackground implements IVideoBackground {

    /** Stage id of a user background: it is no stage. */
    public static final int STAGE_ID = -1;

    /**
     * A local file path, unlike the urls held by the other background kinds.
     */
    private String mFilename;

    /**
     * @param isTemporaryFile true when the file was made for this job only (e.g. a camera shot).
     */
    public UserBackground(String filename, boolean isTemporaryFile) {
        // Only the file name is kept; the temporary-file flag does not affect any state shown
        // here.
        mFilename = filename;
    }

    @Override
    public String getFilename() {
        return mFilename;
    }

    @Override
    public int getStageId() {
        // The constant -1 differs from ClonedBackground's -2, so the two non-stage kinds stay
        // distinguishable.
        return STAGE_ID;
    }

    @Override
    public AssetType getType() {
        return AssetType.USER;
    }
}
