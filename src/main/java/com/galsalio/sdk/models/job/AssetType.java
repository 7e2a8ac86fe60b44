/*
 * Marks the origin of a job's background; each IVideoBackground implementation returns one fixed
 * value.
 */
package com.galsalio.sdk.models.job;

/**
 * Where a video background comes from: a stage of the shop (GALSALIO), a file of the user (USER),
 * or the background of another video that is cloned (CLONED).
 */
public enum AssetType {
    CLONED, GALSALIO, USER;
}
