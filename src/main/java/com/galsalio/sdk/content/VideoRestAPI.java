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

    /** Videos of a list (a category or destination), from offset on, for PublicVideoSource. */
    public void getVideoList(String destination, int offset, int count, VideoRestAPI.IOnVideoListListener p4) {
    }
    /** The videos of the given ids, for SearchVideoSource. */
    public void getVideosById(java.util.List<String> ids, VideoRestAPI.IOnVideoListListener p1) {
    }
    /** Ids of the videos whose title or tags match the query, for SearchVideoSource. */
    public void searchVideoIds(String query, VideoRestAPI.IOnVideoIdsListener p1) {
    }

    public interface IOnVideoListListener {
        void onVideoList(java.util.List<VideoData> videos);
        void onVideoListError();
    }

    public interface IOnVideoIdsListener {
        void onVideoIds(java.util.List<String> ids);
        void onVideoIdsError();
    }

    public interface IOnVideoUpdateListener {
        void onVideoUpdated(String p0, boolean p1);
    }
}
