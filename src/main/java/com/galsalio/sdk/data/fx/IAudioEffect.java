/*
 * Declares a voice effect with a type and an adjustable level, which is prepared against an audio
 * file before use. isEffectReady can be polled, and an IAudioEffectReadyListener can be set
 * alongside it.
 */
package com.galsalio.sdk.data.fx;

import android.content.Context;

import com.galsalio.sdk.models.job.EffectType;

/**
 * A voice effect that the player applies to a recording. The level's meaning depends on the type;
 * an effect is prepared against a recording before it can be played.
 */
public interface IAudioEffect {
    float getLevel();
    EffectType getType();
    boolean isEffectReady();
    void prepareEffectIfNecessary(Context context, String audioFile);
    void setEffectReadyListener(IAudioEffectReadyListener listener);
    void setLevel(float level);
}
