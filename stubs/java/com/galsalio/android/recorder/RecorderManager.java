package com.galsalio.android.recorder;

import com.galsalio.sdk.controller.AudioController;

// SKELETON
public class RecorderManager {
    public static RecorderManager getInstance(AudioController p0) {
        return null;
    }
    public void pause() {
    }
    public void resetRecorder() {
    }
    public void resume() {
    }
    public void startRecorder(String p0) {
    }
    public void stopRecorder() {
    }
}
