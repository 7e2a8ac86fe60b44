/*
 * Posts one self-rescheduling Runnable on a Handler of the main looper, so callbacks always run on
 * the main thread. mTick points at the pending Runnable so that stopTimer can remove it. A restart
 * replaces it with a fresh Runnable whose count starts again at zero.
 */
package com.galsalio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back on the main thread a number of times, once per interval, until stopped.
 */
public class TimerUtil {

    private final long mIntervalMillis;
    private final int mRepeats;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick;

    /**
     * @param intervalMillis time before each call
     * @param repeats        number of calls
     */
    public TimerUtil(long intervalMillis, int repeats) {
        mIntervalMillis = intervalMillis;
        mRepeats = repeats;
    }

    /** Starts the calls anew; a running timer is stopped first. */
    public void startTimer(final TimerCallback callback) {
        stopTimer();
        mTick = new Runnable() {
            private int count;

            @Override
            public void run() {
                count++;
                // A repeats value of 0 or less still gives one call, marked as the last.
                boolean last = count >= mRepeats;
                if (!last) {
                    // Rescheduling before the callback lets the callback end the timer with
                    // stopTimer, which removes this repost.
                    mHandler.postDelayed(this, mIntervalMillis);
                } else {
                    // Cleared before the last callback, so a restart from inside that callback
                    // finds nothing to remove.
                    mTick = null;
                }
                callback.onTimer(count, last);
            }
        };
        mHandler.postDelayed(mTick, mIntervalMillis);
    }

    public void stopTimer() {
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
            mTick = null;
        }
    }

    public interface TimerCallback {
        /** count is 1 for the first call; isLastTime is true for the last one. */
        void onTimer(int count, boolean isLastTime);
    }
}
