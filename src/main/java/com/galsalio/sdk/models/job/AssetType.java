package com.galsalio.sdk.models.job;

// SKELETON
public enum AssetType {
    CLONED, GALSALIO, USER;
}
