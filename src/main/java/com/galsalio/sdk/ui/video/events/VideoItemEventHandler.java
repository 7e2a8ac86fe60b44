package com.galsalio.sdk.ui.video.events;

import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.VideoFreezeState;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.video.VideoDownloadState;

// SKELETON
public class VideoItemEventHandler {
    public VideoItemEventHandler(VideoItemEventHandler.VideoItemEventHandlerCallback p0) {
    }
    public void cloneVideo() {
    }
    public void downloadVideo() {
    }
    public void editTitle(String p0) {
    }
    public void likeVideo() {
    }
    public void onVideoPlayPressed(boolean p0) {
    }
    public void openPublishDialog() {
    }
    public void reportVideo() {
    }
    public void resumeDownload() {
    }
    public void searchVideos(String p0) {
    }
    public void setFocused() {
    }
    public void setVideo(VideoData p0, String p1) {
    }
    public void showDeleteDialog() {
    }
    public void showFullscreen(VideoFreezeState p0) {
    }
    public void stopMusicApps() {
    }
    public void unlikeVideo() {
    }

    public interface VideoItemEventHandlerCallback {
        String getSource();
        IVideoController getVideoController();
        void onDownloadError(String p0, ErrorMessage p1);
        void onScroll();
        void onShareResponse(boolean p0);
        void onVideoLiked(boolean p0);
        void onVideoUnliked(boolean p0);
        void setDownloadProgress(int p0);
        void setDownloadState(VideoDownloadState.Status p0);
        void setDownloadedLocalUri(String p0);
        void unfocus();
    }
}
