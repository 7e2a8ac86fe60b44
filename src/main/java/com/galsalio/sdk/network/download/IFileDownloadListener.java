/*
 * FileDownloadTask calls these from onProgressUpdate and onPostExecute.
 */
package com.galsalio.sdk.network.download;

/** Progress (0..100) and end of a file download, on the main thread. */
public interface IFileDownloadListener {
    void onDownloadComplete(FileDownloadRequest request);
    void onDownloadProgress(FileDownloadRequest request, float percent);
}
