package com.galsalio.sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.galsalio.sdk.models.VideoData;

// SKELETON
public class VideoFreezeState {
    public VideoFreezeState(VideoData p0) {
    }
    public VideoFreezeState(Bundle p0) {
    }
    public void saveToBundle(Bundle p0) {
    }
    public void saveToIntent(Intent p0) {
    }
    public void verifyUrlIfNecessary(Context p0, String p1) {
    }
}
