package com.galsalio.sdk.network.download;

// SKELETON
public class FileDownloadTask extends android.os.AsyncTask<FileDownloadRequest, Float, FileDownloadRequest> {
    public FileDownloadTask(IFileDownloadListener p0) {
    }
    @Override
    protected FileDownloadRequest doInBackground(FileDownloadRequest... requests) {
        return null;
    }
}
