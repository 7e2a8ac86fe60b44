// Stands in for the recorder library of the SDK's maker (com.galsalio.android.recorder), which no
// registry serves: keeps the one recording of the app and hands its events to the listener.
package com.galsalio.android.recorder;

import android.util.Log;

/**
 * The microphone is one, so is the manager: {@link #getInstance} hands back the shared manager and
 * makes the given listener the one that receives the recordings' events.
 */
public class RecorderManager {
    private static final String TAG = "RecorderManager";

    private static RecorderManager sInstance;

    private Recorder.OnRecordListener mListener;
    private Recorder mRecorder;

    public static synchronized RecorderManager getInstance(Recorder.OnRecordListener listener) {
        if (sInstance == null) {
            sInstance = new RecorderManager();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    /** Starts recording into the file; a recording still running is stopped first. */
    public void startRecorder(String fileName) {
        stopRecorder();
        Log.i(TAG, "startRecorder " + fileName);
        mRecorder = new Recorder(mListener, fileName);
        mRecorder.start();
    }

    /** Ends the current recording; the listener then gets onRecordStopped with the file. */
    public void stopRecorder() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
    }

    /** Ends any recording so that the microphone is free while the app is paused. */
    public void pause() {
        stopRecorder();
    }

    /** The microphone is taken per recording, so there is nothing to take back here. */
    public void resume() {
        Log.d(TAG, "resume - recording=" + (mRecorder != null && mRecorder.isRunning()));
    }

    /** Drops the current recording, e.g. when another microphone was plugged in. */
    public void resetRecorder() {
        Log.i(TAG, "resetRecorder");
        stopRecorder();
    }
}
