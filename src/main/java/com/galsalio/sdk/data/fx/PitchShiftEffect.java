package com.galsalio.sdk.data.fx;

import android.content.Context;
import com.galsalio.sdk.models.job.EffectType;

// SKELETON
public class PitchShiftEffect implements IAudioEffect {
    public PitchShiftEffect() {
    }
    public float getLevel() {
        return 0;
    }
    public com.galsalio.sdk.models.job.EffectType getType() {
        return null;
    }
    public boolean isEffectReady() {
        return false;
    }
    public void prepareEffectIfNecessary(Context p0, String p1) {
    }
    public void setEffectReadyListener(IAudioEffectReadyListener p0) {
    }
    public void setLevel(float p0) {
    }
}
