package com.galsalio.sdk.data.fx;

import android.content.Context;
import com.galsalio.sdk.models.job.EffectType;

// SKELETON
public interface IAudioEffect {
    float getLevel();
    com.galsalio.sdk.models.job.EffectType getType();
    boolean isEffectReady();
    void prepareEffectIfNecessary(Context p0, String p1);
    void setEffectReadyListener(IAudioEffectReadyListener p0);
    void setLevel(float p0);
}
