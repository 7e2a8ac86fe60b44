package com.galsalio.sdk.models.job;

// SKELETON
public enum EffectType {
    NONE, PITCH_SHIFT;
}
