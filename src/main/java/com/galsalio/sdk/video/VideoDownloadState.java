package com.galsalio.sdk.video;

import com.galsalio.sdk.models.VideoData;

// SKELETON
public class VideoDownloadState {
    public static int getDownloadState(VideoData p0, VideoDownloadState.Status p1) {
        return 0;
    }

    public enum Status {
        DOWNLOADING, MEDIA_SCAN, NONE, QUEUED, WAITING_FOR_URL;
    }
}
