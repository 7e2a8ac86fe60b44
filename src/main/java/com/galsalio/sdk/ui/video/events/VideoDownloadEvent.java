package com.galsalio.sdk.ui.video.events;

import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.video.VideoDownloadState;

// SKELETON
public class VideoDownloadEvent {
    public ErrorMessage error;
    public int percent;
    public VideoDownloadState.Status status;
    public VideoDownloadEvent.Type type;
    public VideoData video;

    public enum Type {
        STATE_CHANGE, PROGRESS, COMPLETE, ERROR;
    }
}
