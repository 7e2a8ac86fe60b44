package com.galsalio.sdk.models.job;

// SKELETON
public enum AudioType {
    RECORD;
}
