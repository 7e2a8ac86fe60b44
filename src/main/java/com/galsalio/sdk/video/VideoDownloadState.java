/*
 * Maps a video's saved flags and its live download status to one of five view states. The live
 * status takes priority over the flags.
 */
package com.galsalio.sdk.video;

import com.galsalio.sdk.models.VideoData;

/**
 * The download state of a video as the video views show it.
 */
public class VideoDownloadState {

    /** Not saved yet: the video can be downloaded. */
    public static final int STATE_NOT_SAVED = 0;
    /** The file is downloading; the progress can be shown and the download cancelled. */
    public static final int STATE_DOWNLOADING = 1;
    /** Saved but its file is missing (e.g. an interrupted download): it can be downloaded again. */
    public static final int STATE_READY_TO_DOWNLOAD = 2;
    /** The file is on the device. */
    public static final int STATE_DOWNLOADED = 3;
    /** Queued, waiting for the final url, or being added to the media store; cannot be cancelled. */
    public static final int STATE_PREPARING = 4;

    public enum Status {
        NONE, QUEUED, WAITING_FOR_URL, DOWNLOADING, MEDIA_SCAN
    }

    public static int getDownloadState(VideoData video, Status status) {
        // Any active status decides first. A completed video whose status is MEDIA_SCAN still
        // shows PREPARING.
        if (status == Status.DOWNLOADING) {
            return STATE_DOWNLOADING;
        }
        if (status == Status.QUEUED || status == Status.WAITING_FOR_URL || status == Status.MEDIA_SCAN) {
            return STATE_PREPARING;
        }
        // The video's own flags are read only with status NONE or null, and a complete download
        // comes before saved.
        if (video.isDownloadComplete()) {
            return STATE_DOWNLOADED;
        }
        return video.isSaved() ? STATE_READY_TO_DOWNLOAD : STATE_NOT_SAVED;
    }
}
