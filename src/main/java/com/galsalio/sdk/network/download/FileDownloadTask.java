/*
 * Runs one FileDownloadRequest on an AsyncTask background thread. It resumes from the local file's
 * length when asked, streams the body to disk in 16 KiB blocks and publishes each new whole
 * percent. It then returns the request with success set. Progress and completion reach the
 * listener on the main thread through onProgressUpdate and onPostExecute. mRequest is kept so that
 * progress calls can name the request.
 */
package com.galsalio.sdk.network.download;

import android.os.AsyncTask;

import com.galsalio.sdk.logging.DefaultLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a request's url into its local file over HTTP, reporting each new whole percent. A
 * cancelled task stops after its current block and reports nothing; a failed one reports its
 * request with success false and leaves no partial file.
 */
public class FileDownloadTask extends AsyncTask<FileDownloadRequest, Float, FileDownloadRequest> {
    private static final String TAG = DefaultLogger.makeLogTag(FileDownloadTask.class);

    private final IFileDownloadListener mListener;
    private FileDownloadRequest mRequest;

    public FileDownloadTask(IFileDownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected FileDownloadRequest doInBackground(FileDownloadRequest... requests) {
        mRequest = requests[0];
        FileDownloadRequest request = mRequest;
        request.success = false;
        HttpURLConnection connection = null;
        try {
            // Resuming counts only an existing file. For example, a 3000-byte partial file sends
            // Range bytes=3000- below.
            long existing = request.resume && request.localFile.exists() ? request.localFile.length() : 0;
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            // Only 200 and 206 are accepted. Any other code returns with success false, and the
            // finally block still runs, deleting the file unless the request resumes.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                DefaultLogger.e(TAG, "download failed - HTTP " + code + " " + request.url);
                return request;
            }
            // A 206 means the range was honoured, so the body is appended. A 200 carries the whole
            // file, which overwrites it from the start.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? existing : 0;
            long length = connection.getContentLength();
            // For example, resuming at 3000 with a 7000-byte body gives total 10000. An unknown
            // length of -1 turns progress off.
            long total = length < 0 ? -1 : done + length;

            // localFile must have a parent path; any missing directories on it are created.
            request.localFile.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(request.localFile, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                int lastPercent = -1;
                int n;
                // Cancellation is checked before each read, so a cancelled task stops after the
                // block in hand.
                while (!isCancelled() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // For example, 5000 of 10000 bytes gives 50. Only a change of percent is
                        // published, so there are at most 101 updates.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress((float) percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled task ends with success false even if all the data arrived. AsyncTask
            // then calls onCancelled instead of onPostExecute, so the listener hears nothing.
            request.success = !isCancelled();
        } catch (IOException e) {
            DefaultLogger.e(TAG, "download failed - " + request.url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Without resume, any failure or cancellation deletes the file. With resume, the file
            // stays for the next attempt to continue.
            if (!request.success && !request.resume) {
                request.localFile.delete();
            }
        }
        return request;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        // mRequest was set on the background thread before any progress was published.
        mListener.onDownloadProgress(mRequest, values[0]);
    }

    @Override
    protected void onPostExecute(FileDownloadRequest request) {
        mListener.onDownloadComplete(request);
    }
}
