package com.galsalio.sdk.models.job;

// SKELETON
public enum JobState {
    DONE, FAILED, PROGRESS;
}
