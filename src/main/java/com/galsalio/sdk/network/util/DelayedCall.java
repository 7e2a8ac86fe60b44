/*
 * A restartable one-shot timer on the main looper. Each startTimer drops the pending run and
 * schedules a new one, so repeated starts keep pushing the call back.
 */
package com.galsalio.sdk.network.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a call on the main thread once a delay has passed since the timer was last started,
 * unless it is cancelled first.
 */
public class DelayedCall {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCall;
    private final int mDelayMillis;

    public DelayedCall(Runnable call, int delayMillis) {
        mCall = call;
        mDelayMillis = delayMillis;
    }

    /** Starts the timer again from now. */
    public void startTimer() {
        // For example, with a 500 ms delay, starts at 0 and at 300 give a single run at 800.
        mHandler.removeCallbacks(mCall);
        mHandler.postDelayed(mCall, mDelayMillis);
    }

    public void cancel() {
        mHandler.removeCallbacks(mCall);
    }
}
