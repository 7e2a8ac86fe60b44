package com.galsalio.sdk.video;

import com.galsalio.sdk.models.VideoData;

// SKELETON
public class VideoCloneHelper {
    public static VideoCloneHelper.CloneBundleStatus cloneVideoIntoJob(VideoData p0) {
        return null;
    }

    public enum CloneBundleStatus {
        INVALID, OWNED, UNOWNED;
    }
}
