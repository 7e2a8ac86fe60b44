package com.galsalio.sdk.tasks;

import com.galsalio.sdk.models.CharBundle;

// SKELETON
public class BundleDownloader {
    public BundleDownloader(BundleDownloader.BundleDownloadListener p0) {
    }
    public void cancelDownload() {
    }
    public void downloadPurchasedBundle(CharBundle p0) {
    }

    public interface BundleDownloadListener {
        void onBundleDownloadCanceled();
        void onBundleDownloadError();
        void onBundleDownloadFinished();
        void onBundleDownloadProgress(int p0, int p1);
        void onBundleDownloadStarted(int p0);
    }
}
