/*
 * Downloads a stored video's final remote file to local storage, registers it with the media
 * scanner and writes the resulting URI back to the video database. save starts two asynchronous
 * paths: a database read of the video and, if the current job still awaits HD, a listener for the
 * job's final link. Whichever finishes second starts the download, and jobFinalUrl or
 * videoWaitingForHD holds the first result until then. A timer ends a wait that lasts too long
 * with an error. After the thread-pool download, MediaStoreTask scans the file and records its
 * URI; Callbacks and status report each stage.
 */
package com.galsalio.sdk.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galsalio.sdk.content.JobManager;
import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.db.GalsalioTable;
import com.galsalio.sdk.db.util.ContentValuesBuilder;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.network.download.FileDownloadRequest;
import com.galsalio.sdk.network.download.FileDownloadTask;
import com.galsalio.sdk.network.download.IFileDownloadListener;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.utils.TimerUtil;

import java.io.File;

/**
 * Handles saving video from a job
 */
public class VideoSaver implements IFileDownloadListener, INetworkEventListener {
    private static final String TAG = "Galsalio.Download.VideoSaver";

    /**
     * On a successful save the calls come in this order: onStateChanged on each status change,
     * onDownloadStarted when the download task is created, onDownloadProgress while it runs, then
     * onSaveComplete. A failing stage calls onSaveError instead, and passes a null message when
     * the download itself fails.
     */
    public interface Callbacks {
        void onStateChanged(VideoDownloadState.Status status);
        void onSaveComplete(String localUri);
        void onSaveError(ErrorMessage errorMessage);
        void onDownloadProgress(float percentComplete);
        void onDownloadStarted(VideoData videoData);
    }

    protected static double lat;
    protected static String location;
    protected static double lon;

    private Context context;
    private NetworkBroadcastInterface networkReceiver;
    /**
     * Shared by every wait. onVideoLoaded starts it when the video has no final URL yet, and
     * stopListenForHD stops it, so each new wait starts it again.
     */
    private TimerUtil hdTimeout = new TimerUtil(10000L, 1);

    private Callbacks listener;
    private String videoId;

    private boolean isCancelled;
    /**
     * Holds an HD link that arrived from the network before the database read finished.
     * onVideoLoaded uses it when the stored video has no final URL.
     */
    private String jobFinalUrl;
    /**
     * Non-null while a loaded video waits for its HD link. isWaitingForHD tests this field, and
     * stopListenForHD clears it.
     */
    private VideoData videoWaitingForHD;
    /**
     * Set only by listenForHD once the receiver is registered. While it is false, onVideoLoaded
     * reports a missing HD link instead of waiting.
     */
    private boolean isListeningForHD = false;
    private VideoLocationSaver locationSaver;
    /**
     * Kept so cancel can stop a running download; onDownloadComplete clears it.
     */
    private FileDownloadTask downloadTask;
    /**
     * Change it only through setStatus so that listeners are told.
     */
    private VideoDownloadState.Status status = VideoDownloadState.Status.NONE;


    /**
     * onVideoLoaded and onHDError call listener without a null check, so it must be non-null on
     * those paths.
     */
    public VideoSaver(Context context, Callbacks listener) {
        this.context = context;
        locationSaver = new VideoLocationSaver(context);
        this.listener = listener;
    }

    /**
     * Attempts to save the video. If video is downloaded, and media file scan has been done,
     * calls onSaveComplete otherwise a call to onSaveError
     */
    public void save(String videoId) {
        DefaultLogger.i(TAG, "save - videoId=" + videoId);
        // Resets the per-save state so a previous save's cancel flag, early link or waiting video
        // does not carry into this one.
        isCancelled = false;
        this.videoId = videoId;
        jobFinalUrl = null;
        videoWaitingForHD = null;

        setStatus(VideoDownloadState.Status.WAITING_FOR_URL);
        // Removes any registration and timer left by a previous save before listening again.
        stopListenForHD();
        listenForHD();
        // Loading comes after listenForHD so that isListeningForHD is already set when the
        // database callback checks it, and a link that arrives during the read lands in
        // jobFinalUrl.
        loadVideo(videoId);
    }

    public void cancel() {
        DefaultLogger.i(TAG, "cancel");
        // onVideoLoaded and onHDVideo check this flag, so a database result or HD link that
        // arrives after cancel is dropped.
        isCancelled = true;

        setStatus(VideoDownloadState.Status.NONE);
        if (downloadTask != null) {
            // Passing false asks the task to cancel without interrupting its running thread.
            downloadTask.cancel(false);
        }
        stopListenForHD();
    }

    private void loadVideo(String videoId) {
        DefaultLogger.d(TAG, "loadVideo");
        // The database result reaches onVideoLoaded through this read callback.
        VideoDatabaseHelper.getVideo(context, videoId, new VideoDatabaseHelper.IVideoReadCallback() {
            @Override
            public void onVideo(VideoData video) {
                onVideoLoaded(video);
            }
        });
    }

    /**
     * Synchronized with onHDVideo so the database result and the HD link cannot interleave.
     * Whichever runs second finds the other's stored value, videoWaitingForHD or jobFinalUrl, and
     * starts the download. Cases are tested in order: cancelled, missing video, final URL in the
     * database, early job link, still listening, nothing to wait for.
     */
    private synchronized void onVideoLoaded(VideoData video) {
        if (isCancelled) {
            DefaultLogger.d(TAG, "onVideoLoaded - isCancelled");
        } else if (video == null) {
            DefaultLogger.e(TAG, "onVideoLoaded - video is null!");
            stopListenForHD();
            listener.onSaveError(ErrorMessage.VIDEO_PLAY_FAIL);
        } else if (video.getRemoteFinalVideoUrl() != null) {
            DefaultLogger.i(TAG, "onVideoLoaded - downloading with url from database - " + video.getRemoteFinalVideoUrl());
            stopListenForHD();
            downloadVideo(video);
        } else if (jobFinalUrl != null) {
            DefaultLogger.i(TAG, "onVideoLoaded - downloading with url from job - " + jobFinalUrl);
            stopListenForHD();
            video.setFinalVideoUrl(jobFinalUrl);
            downloadVideo(video);
        } else if(isListeningForHD){
            DefaultLogger.i(TAG, "onVideoLoaded - continue waiting for job");
            // Parks the video for onHDVideo and starts the timeout. If no link or error arrives
            // before the timer fires, onHDTimeout reports a missing HD link.
            videoWaitingForHD = video;
            hdTimeout.startTimer(new TimerUtil.TimerCallback() {
                @Override
                public void onTimer(int count, boolean isLastTime) {
                    onHDTimeout();
                }
            });

        } else {
            DefaultLogger.e(TAG, "onVideoLoaded - missing HD! - no HD url available and not waiting for HD from current job");
            listener.onSaveError(ErrorMessage.JOB_INVALID_HD_LINK);
        }
    }

    // ----------------------------------------------------------------------------
    // Wait for HD url
    // ----------------------------------------------------------------------------
    private void listenForHD() {
        // Listens only while the current job still expects its HD link. Otherwise isListeningForHD
        // stays false, and a video with no stored URL fails in onVideoLoaded.
        JobStateManager jobState = JobManager.getCurrentJobState();
        if (!jobState.isWaitingForHD()) {
            DefaultLogger.w(TAG, "listenForHD - cannot listen for HD since there is no job in progress");
            return;
        }
        isListeningForHD = true;
        DefaultLogger.i(TAG, "listenForHD");
        // The receiver is created once and reused across saves.
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastInterface(context);
        }
        networkReceiver.addListener(this);
    }

    private void onHDTimeout() {
        DefaultLogger.d(TAG, "onHDTimeout");
        // Read before stopListenForHD, which nulls videoWaitingForHD. Read afterwards, it would
        // always be false and the error would never be sent.
        boolean wasWaitingForHD = isWaitingForHD();
        stopListenForHD();

        if (wasWaitingForHD && listener != null) {
            listener.onSaveError(ErrorMessage.JOB_INVALID_HD_LINK);
        }
    }

    /**
     * Undoes all the wait state at once: it unregisters from network events, drops the waiting
     * video, clears the listening flag and stops the timer.
     */
    private void stopListenForHD() {
        if (networkReceiver != null) {
            networkReceiver.removeListener(this);
        }
        videoWaitingForHD = null;
        isListeningForHD = false;
        hdTimeout.stopTimer();
    }

    private boolean isWaitingForHD() {
        return videoWaitingForHD != null;
    }

    @Override
    public void onNetworkEvent(NetworkEvent.EventType event, NetworkEvent networkEvent) {
        DefaultLogger.d(TAG, "onNetworkEvent event=" + event + "  id=" + videoId + " / " + networkEvent.jobId);
        // Matches the saver's video id against the event's job id and drops events for other jobs;
        // TextUtils.equals also treats two nulls as equal.
        if (!TextUtils.equals(videoId, networkEvent.jobId)) {
            return;
        }

        // Only the final-link and error events act; other event types are ignored.
        if (event == NetworkEvent.EventType.ON_JOB_LINK_FINAL) {
            onHDVideo(videoId, networkEvent.videoUrl);
        } else if (event == NetworkEvent.EventType.ON_ERROR) {
            onHDError(new ErrorMessage(networkEvent.error));
        }
    }

    private synchronized void onHDVideo(String videoId, String link) {
        DefaultLogger.i(TAG, "onHDVideo - link=" + link + "  isCancelled - " + isCancelled);
        if (isCancelled) return;

        // If the video is already loaded and waiting, download now; otherwise keep the link for
        // onVideoLoaded. The download starts before stopListenForHD because stopping clears
        // videoWaitingForHD.
        if (isWaitingForHD()) {
            videoWaitingForHD.setFinalVideoUrl(link);
            downloadVideo(videoWaitingForHD);
        } else {
            jobFinalUrl = link;
        }
        stopListenForHD();
    }

    private void onHDError(ErrorMessage message) {
        // Reports the error whether or not the save was cancelled, after ending the wait.
        DefaultLogger.e(TAG, "onHDError - isCancelled=" + isCancelled);
        stopListenForHD();
        listener.onSaveError(message);
    }


    // ----------------------------------------------------------------------------
    // Download and save video
    // ----------------------------------------------------------------------------
    public void downloadVideo(String videoId){
        // Downloads straight from the URL stored in the database, without the HD wait, and fails
        // with JOB_INVALID_HD_LINK when the video or its final URL is missing. It does not reset
        // isCancelled or the wait state that save manages.
        VideoDatabaseHelper.getVideo(context, videoId, new VideoDatabaseHelper.IVideoReadCallback() {
            @Override
            public void onVideo(VideoData video) {
                if(video == null || video.getRemoteFinalVideoUrl() == null){
                    DefaultLogger.e(TAG, "downloadVideo: download called but video or its final url is null");
                    if(listener != null){
                        listener.onSaveError(ErrorMessage.JOB_INVALID_HD_LINK);
                    }
                } else {
                    downloadVideo(video);
                }
            }
        });
    }

    /**
     * The caller must already have set the video's final remote URL. The destination file comes
     * from the SDK config, keyed by the video id.
     */
    private void downloadVideo(VideoData video) {
        String finalVideoUrl = video.getRemoteFinalVideoUrl();
        File localFile = GalsalioContext.config().generateLocalVideoFile(context, video.getId());
        FileDownloadRequest request = new FileDownloadRequest(finalVideoUrl, localFile, false);
        // The tag carries the VideoData through the download so MediaStoreTask can read it back.
        request.setTag(video);

        DefaultLogger.d(TAG, "downloadVideo src=" + finalVideoUrl + "  dst=" + localFile.toString());
        setStatus(VideoDownloadState.Status.DOWNLOADING);

        if(listener != null){
            listener.onDownloadStarted(video);
        }

        downloadTask = new FileDownloadTask(this);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Override
    public void onDownloadComplete(FileDownloadRequest request) {
        // Cleared first so a later cancel does not act on a finished task. On failure, status is
        // not changed here.
        downloadTask = null;
        if (request.success) {
            addToMediaStore(request);
        } else {
            DefaultLogger.e(TAG, "onDownloadComplete - failed ");
            if (listener != null) {
                listener.onSaveError(null);
            }
        }
    }

    @Override
    public void onDownloadProgress(FileDownloadRequest request, float percent) {
        if (listener != null) {
            listener.onDownloadProgress(percent);
        }
    }


    // ----------------------------------------------------------------------------
    // Add downloaded video to MediaStore
    // ----------------------------------------------------------------------------
    private void addToMediaStore(FileDownloadRequest request) {
        setStatus(VideoDownloadState.Status.MEDIA_SCAN);
        // The scan runs off the main thread because addVideoToMediaStore blocks until the scanner
        // answers.
        new MediaStoreTask().execute(request);
    }

    /**
     * Called from onPostExecute on the main thread. localUriStr is the scanned content URI, the
     * file path when the scan returned none, or null when the task skipped the scan. Listeners get
     * onSaveComplete before the status returns to NONE.
     */
    public void onVideoAddedToMediaStore(String localUriStr) {
        if (listener != null) {
            listener.onSaveComplete(localUriStr);
        }
        setStatus(VideoDownloadState.Status.NONE);

    }


    /**
     * Scans the downloaded file on a background thread, waits for the scanner's callback, names
     * the media entry after the video title and stores the resulting URI in the video table.
     * uriToSave carries the result from doInBackground to onPostExecute.
     */
    private class MediaStoreTask extends AsyncTask<FileDownloadRequest, Void, FileDownloadRequest>
            implements MediaScannerConnection.OnScanCompletedListener {

        private Uri scannedUri;
        private boolean scanCompleted;
        private VideoData video;
        private String localFile;
        private String uriToSave;

        @Override
        protected FileDownloadRequest doInBackground(FileDownloadRequest... params) {
            FileDownloadRequest request = params[0];
            // This is the VideoData that downloadVideo attached with setTag.
            video = (VideoData) request.getTag();
            localFile = request.localFile.getAbsolutePath();

            // When anything is missing, uriToSave stays null, and onPostExecute passes that null
            // on.
            if (video == null || video.getId() == null || localFile == null) {
                DefaultLogger.e(TAG, "Cannot add to mediastore - video or path is null!");
            } else {
                addVideoToMediaStore();
            }
            return request;
        }

        /** Creates an Example.mp4 file name from a string like "Example" */
        private String generateFilenameFromTitle(String title) {
            // Trims first, then removes every character except ASCII letters, digits, underscore
            // and space. Example: "Hi, there!" becomes "Hi there.mp4"; " Hi !" trims to "Hi !" and
            // becomes "Hi .mp4", which keeps the inner space.
            return title.trim().replaceAll("[^A-Za-z0-9_ ]+", "") + ".mp4";
        }

        private void addVideoToMediaStore() {
            DefaultLogger.d(TAG, "addVideoToMediaStore - " + localFile);
            String[] paths = new String[]{localFile};
            String[] mimeTypes = new String[]{"video/mp4"};

            // blocks until onScanCompleted notifies
            MediaScannerConnection.scanFile(context, paths, mimeTypes, this);
            // The loop skips waiting when the callback already ran before this block, and waits
            // again after a spurious wakeup. If interrupted, it prints the stack trace and
            // handleScanComplete still runs, with scannedUri possibly null, so the file path is
            // used.
            synchronized (this) {
                try {
                    while (!scanCompleted) wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handleScanComplete();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            DefaultLogger.i(TAG, "onScanCompleted - path=" + path + "  uri=" + uri);
            scannedUri = uri;
            synchronized (this) {
                scanCompleted = true;
                this.notify();
            }
        }

        private void handleScanComplete() {
            DefaultLogger.d(TAG, "handleScanCompleted");
            // Falls back to the raw file path when the scanner returned no URI, and in that case
            // skips the title metadata.
            if (scannedUri == null) {
                uriToSave = localFile;
                DefaultLogger.w(TAG, "Scanned uri is null, not adding to media store, storing video url directly - " + localFile);
            } else {
                uriToSave = scannedUri.toString();
                addMetaDataToUri(scannedUri);
            }
            // Updates the in-memory video first, then the database row, both with the same string.
            video.setLocalUriStr(uriToSave);
            saveMediaUri(video.getId(), uriToSave);
        }

        private void addMetaDataToUri(Uri uri) {
            DefaultLogger.d(TAG, "addMetaDataToUri - " + video.getTitle());
            // An empty or null title skips the whole metadata update.
            if (TextUtils.isEmpty(video.getTitle())) {
                DefaultLogger.w(TAG, "addMetaDataToUri - title is empty, skipping");
                return;
            }

            ContentValues content = new ContentValues();
            content.put("title", video.getTitle());

            // The filename is optional: if generating it throws, the title is still written.
            try {
                String filename = generateFilenameFromTitle(video.getTitle());
                content.put("_display_name", filename);
                DefaultLogger.d(TAG, "addMetaDataToUri filename=" + filename);
            } catch (NullPointerException e) {
                DefaultLogger.w(TAG, "addMetaDataToUri - Could not generate filename");
            }

            // rows is only logged; zero updated rows is not treated as an error.
            int rows = context.getContentResolver().update(uri, content, null, null);

            DefaultLogger.d(TAG, "addMetaDataToUri rows=" + rows);
        }

        private void saveMediaUri(String videoId, String localUri) {
            DefaultLogger.d(TAG, "saveMediaUri");

            // Writes only the localUri column of the video's row. A null id or an SQLException is
            // logged and otherwise ignored, so the save still completes.
            ContentValues values = new ContentValuesBuilder()
                    .put("localUri", localUri)
                    .get();

            if (videoId == null){
                DefaultLogger.e(TAG, "video database update failed - video id is null");
            } else {
                try {
                    int rows = context.getContentResolver().update(GalsalioTable.Video.buildVideoUri(videoId, context), values, null, null);
                    DefaultLogger.i(TAG, "video database updated - id=" + videoId + "  uri=" + localUri + " rows=" + rows);
                } catch (SQLException se){
                    DefaultLogger.e(TAG, "video database update failed - " + videoId);
                }
            }


        }

        @Override
        protected void onPostExecute(FileDownloadRequest request) {
            // Runs on the main thread after doInBackground, and takes the result from the field
            // uriToSave rather than from the request.
            onVideoAddedToMediaStore(uriToSave);
        }
    }








    public VideoDownloadState.Status getStatus() {
        return status;
    }



    protected void setStatus(VideoDownloadState.Status status) {
        // Notifies listeners on every call except a repeat of NONE. Example: NONE then NONE sends
        // nothing for the second call, but DOWNLOADING then DOWNLOADING sends both, and cancel
        // while idle stays silent.
        if (!(status == VideoDownloadState.Status.NONE && status == this.status)) {
            this.status = status;
            if (listener != null) {
                listener.onStateChanged(status);
            }
        }
    }

}
