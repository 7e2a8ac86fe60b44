package com.galsalio.sdk.video;

import android.content.Context;

// SKELETON
public class VideoLocationSaver {
    public VideoLocationSaver(Context p0) {
    }
}
