package com.galsalio.sdk.ui.video.controller;

import android.app.Application;
import android.content.Context;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;

// SKELETON
public class SharingController {
    public SharingController(Context p0) {
    }
    public void doShare(VideoData p0, Object p1, String p2) {
    }
    public void doShare(VideoData p0, Object p1, String p2, Application p3) {
    }
    public static com.galsalio.sdk.share.SharingAppInfo getSharingApp(Context p0, VideoData p1, ShareApp p2) {
        return null;
    }
    public static boolean shareRequiresVideoDownloaded(SharingAppInfo p0) {
        return false;
    }
}
