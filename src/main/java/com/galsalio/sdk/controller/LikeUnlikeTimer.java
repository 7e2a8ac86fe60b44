package com.galsalio.sdk.controller;

// SKELETON
public class LikeUnlikeTimer {
    public LikeUnlikeTimer(LikeUnlikeTimer.Callbacks p0) {
    }
    public void finishUp() {
    }
    public void onLiked(boolean p0) {
    }
    public void onUnliked(boolean p0) {
    }
    public void reset(boolean p0) {
    }
    public void setStoredValue(boolean p0) {
    }
    public void toggle() {
    }

    public interface Callbacks {
        void doLike();
        void doUnlike();
        void updateButton(boolean p0);
    }
}
