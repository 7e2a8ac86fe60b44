package com.galsalio.sdk.content;

import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.network.NetworkConfig;

// SKELETON
public class VideoRestAPI {
    public VideoRestAPI(NetworkConfig p0) {
    }
    public void reportVideo(String p0, VideoRestAPI.IOnVideoUpdateListener p1) {
    }
    public void trackVideoDownload(String p0) {
    }
    public void trackVideoView(String p0) {
    }
    public void update(VideoData p0, String p1, String p2, String p3, VideoRestAPI.IOnVideoUpdateListener p4) {
    }

    public interface IOnVideoUpdateListener {
        void onVideoUpdated(String p0, boolean p1);
    }
}
