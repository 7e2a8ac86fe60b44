/*
 * Carries one download change of a video over VideoEventBus. Whoever posts it sets status, percent
 * or error after construction, and the receiver reads only the field that matches type.
 */
package com.galsalio.sdk.ui.video.events;

import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.video.VideoDownloadState;

/**
 * A change in a video's download: the new state, the percent done, the completion (the video then
 * holds its local uri) or an error (which may be null when the download itself failed).
 */
public class VideoDownloadEvent {
    public enum Type {
        STATE_CHANGE, PROGRESS, COMPLETE, ERROR
    }

    public Type type;
    public VideoData video;
    public VideoDownloadState.Status status;
    public int percent;
    public ErrorMessage error;

    public VideoDownloadEvent(Type type, VideoData video) {
        this.type = type;
        this.video = video;
    }
}
