package com.galsalio.sdk.utils;

import android.content.Context;

// SKELETON
public class IAudioDebuggerImpl {
    public IAudioDebuggerImpl(Context p0) {
    }
    public void start() {
    }
    public void stop() {
    }
}
