/*
 * Logs the start of playback with the package name and, on stop, the milliseconds since the last
 * start.
 */
package com.galsalio.sdk.utils;

import android.content.Context;
import android.os.SystemClock;

import com.galsalio.sdk.logging.DefaultLogger;

/**
 * Debug aid of the audio player: logs when playback starts and how long it lasted.
 */
public class IAudioDebuggerImpl {
    private static final String TAG = DefaultLogger.makeLogTag(IAudioDebuggerImpl.class);

    private final Context mContext;
    private long mStartTime;

    public IAudioDebuggerImpl(Context context) {
        mContext = context;
    }

    public void start() {
        // elapsedRealtime is monotonic, so wall-clock changes during playback do not skew the
        // logged duration.
        mStartTime = SystemClock.elapsedRealtime();
        DefaultLogger.d(TAG, "playback started - " + mContext.getPackageName());
    }

    public void stop() {
        // Before any start, mStartTime is 0, so the logged value is the time since boot.
        DefaultLogger.d(TAG, "playback stopped after " + (SystemClock.elapsedRealtime() - mStartTime) + " ms");
    }
}
