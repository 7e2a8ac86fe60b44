/*
 * Lists the outcomes of a video job; VideoData treats only PROGRESS as still running.
 */
package com.galsalio.sdk.models.job;

/** State of the job that makes a video, stored by name in the video table. */
public enum JobState {
    DONE, FAILED, PROGRESS;
}
