package com.galsalio.sdk.models.video;

import com.galsalio.sdk.models.VideoData;

// SKELETON
public class VideoListItem {
    public VideoListItem(VideoData p0) {
    }
    public VideoListItem.Sticky sticky;
    public int type;
    public VideoData video;
    public static class Sticky {
        public Object getNormalStickyId() {
            return null;
        }
    }
}
