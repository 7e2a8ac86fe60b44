package com.galsalio.sdk.controller;

import android.content.Context;
import android.widget.VideoView;

// SKELETON
public class VideoController implements IVideoController {
    public VideoController(Context p0) {
    }
    public void setVideoView(VideoView p0) {
    }
    public VideoFreezeState getFreezeState() {
        return null;
    }
    public Object getState() {
        return null;
    }
    public boolean isLoading() {
        return false;
    }
    public boolean isPlaying() {
        return false;
    }
    public void onCreate() {
    }
    public void onDestroy() {
    }
    public void onPause() {
    }
    public void onResume() {
    }
    public void onStart() {
    }
    public void onStop() {
    }
    public void playVideo() {
    }
    public void restoreFreezeState(VideoFreezeState p0) {
    }
    public void setCreatedOnDevice(boolean p0) {
    }
    public void setVideoListener(IVideoController.Listener p0) {
    }
    public void setVideoUrl(String p0) {
    }
    public void stopVideo() {
    }
}
