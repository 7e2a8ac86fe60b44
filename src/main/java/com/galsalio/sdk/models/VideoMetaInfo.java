package com.galsalio.sdk.models;

// SKELETON
public class VideoMetaInfo {
    public Long timeStamp;
}
