package com.galsalio.sdk.controller;

// SKELETON
public interface IVideoController {
    VideoFreezeState getFreezeState();
    Object getState();
    boolean isLoading();
    boolean isPlaying();
    void onCreate();
    void onDestroy();
    void onPause();
    void onResume();
    void onStart();
    void onStop();
    void playVideo();
    void restoreFreezeState(VideoFreezeState p0);
    void setCreatedOnDevice(boolean p0);
    void setVideoListener(IVideoController.Listener p0);
    void setVideoUrl(String p0);
    void stopVideo();

    public interface Listener {
        void onTouch();
        void onVideoBufferingEnded();
        void onVideoBufferingStarted();
        void onVideoError();
        void onVideoLoaded();
        void onVideoLoading();
        void onVideoPaused();
        void onVideoPlaying();
        void onVideoProgress(int p0, int p1);
        void onVideoStopped(boolean p0);
    }
}
