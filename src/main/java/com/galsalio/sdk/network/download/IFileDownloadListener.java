package com.galsalio.sdk.network.download;

// SKELETON
public interface IFileDownloadListener {
    void onDownloadComplete(FileDownloadRequest p0);
    void onDownloadProgress(FileDownloadRequest p0, float p1);
}
