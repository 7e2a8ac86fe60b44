package com.galsalio.sdk.service;

import android.content.Context;
import android.content.Intent;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.video.VideoDownloadState;

// SKELETON
public class VideoDownloadService extends android.app.Service {
    public static Intent getCancelIntent(Context p0, VideoData p1) {
        return null;
    }
    public static int getDownloadPercentFromService(String p0) {
        return 0;
    }
    public static VideoDownloadState.Status getDownloadStateFromService(String p0) {
        return null;
    }
    public static Intent getResumeDownloadIntent(Context p0, VideoData p1) {
        return null;
    }
    public static Intent getSaveIntent(Context p0, VideoData p1) {
        return null;
    }
    @Override
    public android.os.IBinder onBind(Intent intent) {
        return null;
    }
}
