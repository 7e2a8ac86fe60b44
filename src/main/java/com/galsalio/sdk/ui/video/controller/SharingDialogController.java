package com.galsalio.sdk.ui.video.controller;

import android.support.v4.app.FragmentActivity;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.share.SharingAppInfo;

// SKELETON
public class SharingDialogController {
    public SharingDialogController(FragmentActivity p0, VideoData p1, String p2) {
    }
    public boolean canShareAsLinkInstead() {
        return false;
    }
    public void cancelSharing() {
    }
    public void closeCurrentDialog() {
    }
    public void doAdaptableSharing(String p0) {
    }
    public boolean isWaitingForDownload() {
        return false;
    }
    public void notifyDownloadCancelled() {
    }
    public void notifyDownloadComplete() {
    }
    public void setListener(SharingDialogController.SharingListener p0) {
    }
    public void shareAsLinkAfterDownloadFailed() {
    }
    public void showListDialog() {
    }

    public interface SharingListener {
        void onShareAppSelected(SharingAppInfo p0);
    }
}
