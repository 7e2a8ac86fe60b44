/*
 * Debounces like taps on the main thread. toggle flips the shown value and restarts a one-second
 * timer; when the timer fires, commit calls doLike or doUnlike only if the shown value differs
 * from the stored one. onLiked and onUnliked carry the request's outcome: success stores the new
 * value, and failure rolls the button back unless newer taps are pending. reset and setStoredValue
 * bring in values from outside, and finishUp forces a pending commit at once.
 */
package com.galsalio.sdk.controller;

import android.os.Handler;
import android.os.Looper;

/**
 * Lets the like button follow every tap at once but sends a like or unlike only once the taps
 * have settled for a moment, and only when the result differs from the stored value. The stored
 * value changes when the like or unlike has succeeded; on failure the button goes back to it.
 */
public class LikeUnlikeTimer {
    private static final long SETTLE_DELAY_MS = 1000;

    private final Callbacks mCallbacks;
    /**
     * A handler on the main looper runs commit and its callbacks on the main thread, whatever
     * thread called toggle.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStoredValue;
    private boolean mCurrentValue;
    private boolean mPending;

    private final Runnable mCommitRunnable = new Runnable() {
        @Override
        public void run() {
            commit();
        }
    };

    public LikeUnlikeTimer(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Sends a pending change now, for example before another video is bound.
     */
    public void finishUp() {
        if (mPending) {
            mHandler.removeCallbacks(mCommitRunnable);
            commit();
        }
    }

    public void onLiked(boolean success) {
        onResult(success, true);
    }

    public void onUnliked(boolean success) {
        onResult(success, false);
    }

    /**
     * Drops a pending change and starts from the given value.
     */
    public void reset(boolean value) {
        // Removing the posted commit keeps a change to the old value from going out after the
        // reset.
        mHandler.removeCallbacks(mCommitRunnable);
        mPending = false;
        mStoredValue = value;
        mCurrentValue = value;
    }

    /**
     * The value known to be stored changed (fresh data for the same video); the shown value
     * follows unless a tap is pending.
     */
    public void setStoredValue(boolean value) {
        mStoredValue = value;
        if (!mPending) {
            mCurrentValue = value;
        }
    }

    public void toggle() {
        mCurrentValue = !mCurrentValue;
        mCallbacks.updateButton(mCurrentValue);
        mPending = true;
        // Removing before posting restarts the delay. Three taps within a second send at most one
        // request, a second after the last tap; two taps cancel out and send nothing.
        mHandler.removeCallbacks(mCommitRunnable);
        mHandler.postDelayed(mCommitRunnable, SETTLE_DELAY_MS);
    }

    private void commit() {
        mPending = false;
        // Example: stored true, and two taps bring the shown value back to true, so no request
        // goes out.
        if (mCurrentValue != mStoredValue) {
            if (mCurrentValue) {
                mCallbacks.doLike();
            } else {
                mCallbacks.doUnlike();
            }
        }
    }

    private void onResult(boolean success, boolean liked) {
        if (success) {
            // Success stores the value the request carried, not the shown one, so a tap made while
            // the request ran still differs and is sent by its own commit.
            mStoredValue = liked;
        } else if (!mPending) {
            mCurrentValue = mStoredValue;
            mCallbacks.updateButton(mStoredValue);
        }
    }

    public interface Callbacks {
        void doLike();
        void doUnlike();
        void updateButton(boolean isLiked);
    }
}
