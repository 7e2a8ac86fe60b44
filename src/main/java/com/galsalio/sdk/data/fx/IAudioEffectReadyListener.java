package com.galsalio.sdk.data.fx;

// SKELETON
public interface IAudioEffectReadyListener {
    void onEffectReady();
}
