package com.galsalio.android.recorder;

// SKELETON
public class Recorder {

    public interface OnRecordListener {
        void onAudioCaptureStopped();
        void onLevelMeterUpdate(double p0);
        void onRecordError(int p0);
        void onRecordPositionUpdate(int p0);
        void onRecordStarted();
        void onRecordStopped(String p0);
    }
}
