package com.galsalio.sdk.receivers;

import android.content.Context;
import android.content.Intent;

// SKELETON
public class IntentReceiver extends android.content.BroadcastReceiver {

    public interface IntentListener {
        void onCloseService();
        void onForceClose();
        void onReleaseAudio();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
