/*
 * Declares the player contract that VideoController implements. A caller sets a url or restores a
 * freeze state, calls playVideo and follows the State through the Listener callbacks. In
 * VideoController the state moves from IDLE to LOADING when a url is loaded, then to PLAYING once
 * prepared, and to PAUSED on onPause. Stop or the end of the video returns it to IDLE, and ERROR
 * means a missing url or a player error.
 */
package com.galsalio.sdk.controller;

/**
 * Plays one video at a time and reports its progress to a Listener. The lifecycle calls mirror
 * those of the fragment or view that hosts the player.
 */
public interface IVideoController {

    enum State {
        IDLE, LOADING, PLAYING, PAUSED, ERROR
    }

    /**
     * What the player shows now (url, position, playing or not), so another player can go on from
     * there. Null while no video is set.
     */
    VideoFreezeState getFreezeState();
    State getState();
    boolean isLoading();
    boolean isPlaying();
    void onCreate();
    void onDestroy();
    void onPause();
    void onResume();
    void onStart();
    void onStop();
    void playVideo();
    void restoreFreezeState(VideoFreezeState state);
    void setCreatedOnDevice(boolean createdOnDevice);
    void setVideoListener(IVideoController.Listener listener);
    void setVideoUrl(String url);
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
        /**
         * VideoController passes whole seconds, dividing milliseconds by 1000 and dropping the
         * remainder.
         */
        void onVideoProgress(int secondsElapsed, int secondsTotal);
        void onVideoStopped(boolean endReached);
    }
}
