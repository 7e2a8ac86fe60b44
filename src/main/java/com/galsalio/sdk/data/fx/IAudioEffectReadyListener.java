/*
 * Declares the one-shot callback that an audio effect fires when it has been prepared.
 */
package com.galsalio.sdk.data.fx;

/** Told once an effect has been prepared against the recording. */
public interface IAudioEffectReadyListener {
    void onEffectReady();
}
