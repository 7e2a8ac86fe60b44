/*
 * Turns three broadcast actions into listener calls. The owner registers it with getIntentFilter,
 * whose actions are exactly the ones onReceive checks. Each matching broadcast becomes a single
 * callback.
 */
package com.galsalio.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galsalio.sdk.intents.GalsalioIntents;

/**
 * Hands the app's close-service, force-close and release-audio broadcasts to its listener.
 */
public class IntentReceiver extends BroadcastReceiver {

    public interface IntentListener {
        void onCloseService();
        void onForceClose();
        void onReleaseAudio();
    }

    private final IntentListener mListener;

    public IntentReceiver(IntentListener listener) {
        mListener = listener;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GalsalioIntents.ACTION_CLOSE_SERVICE);
        filter.addAction(GalsalioIntents.ACTION_FORCE_CLOSE);
        filter.addAction(GalsalioIntents.ACTION_RELEASE_AUDIO);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. A new action must be added both to getIntentFilter and to
        // this chain, or it is never delivered or never handled.
        String action = intent.getAction();
        if (GalsalioIntents.ACTION_CLOSE_SERVICE.equals(action)) {
            mListener.onCloseService();
        } else if (GalsalioIntents.ACTION_FORCE_CLOSE.equals(action)) {
            mListener.onForceClose();
        } else if (GalsalioIntents.ACTION_RELEASE_AUDIO.equals(action)) {
            mListener.onReleaseAudio();
        }
    }
}
