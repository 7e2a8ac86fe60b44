package com.galsalio.sdk.service;

import android.content.Intent;

// SKELETON
public class INetworkService extends android.app.Service {
    @Override
    public android.os.IBinder onBind(Intent intent) {
        return null;
    }
}
