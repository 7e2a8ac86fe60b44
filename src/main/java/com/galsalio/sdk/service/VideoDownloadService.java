/*
 * Runs video saves as an Android started service, with one Download, and so one VideoSaver, for
 * each video id. Save and resume intents create the Download and put it in the static map. Cancel
 * intents reach the saver of a running Download. The saver's callbacks are moved onto the main
 * thread, where they update the Download's status and percent and post VideoDownloadEvents. A NONE
 * state removes the Download, and the service stops once the map is empty. Because the map is
 * static, other code can read a video's state and percent by id without binding to the service.
 */
package com.galsalio.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.ui.video.events.VideoDownloadEvent;
import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.video.VideoDownloadState;
import com.galsalio.sdk.video.VideoSaver;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves videos to the device, one VideoSaver per video id. Save, resume and cancel come as
 * intents; every change is posted on the VideoEventBus (on the main thread), and the state and
 * percent of each running download can be read by video id. The service stops when no download
 * is left.
 */
public class VideoDownloadService extends Service {
    private static final String TAG = DefaultLogger.makeLogTag(VideoDownloadService.class);

    public static final String ACTION_SAVE = "com.galsalio.sdk.action.SAVE_VIDEO";
    public static final String ACTION_RESUME = "com.galsalio.sdk.action.RESUME_VIDEO_DOWNLOAD";
    public static final String ACTION_CANCEL = "com.galsalio.sdk.action.CANCEL_VIDEO_DOWNLOAD";
    public static final String EXTRA_VIDEO_ID = "com.galsalio.sdk.extra.VIDEO_ID";

    /** Running downloads by video id; only touched on the main thread. */
    private static final Map<String, Download> sDownloads = new HashMap<String, Download>();

    /**
     * Handler on the main looper; onMain uses it to move callbacks from other threads onto the
     * main thread, where the static map may be touched.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest start id; stopSelf(int) stops the service only when this is still the newest id,
     * so a start command that arrives later keeps the service alive.
     */
    private int mLastStartId;

    public static Intent getSaveIntent(Context context, VideoData video) {
        return createIntent(context, ACTION_SAVE, video);
    }

    public static Intent getResumeDownloadIntent(Context context, VideoData video) {
        return createIntent(context, ACTION_RESUME, video);
    }

    public static Intent getCancelIntent(Context context, VideoData video) {
        return createIntent(context, ACTION_CANCEL, video);
    }

    /**
     * Only the video id travels in the intent; the Download reads the full VideoData again from
     * the database.
     */
    private static Intent createIntent(Context context, String action, VideoData video) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_VIDEO_ID, video.getId());
        return intent;
    }

    /** The state of the video's download, or null when none is running. */
    public static VideoDownloadState.Status getDownloadStateFromService(String videoId) {
        Download download = sDownloads.get(videoId);
        return download == null ? null : download.status;
    }

    public static int getDownloadPercentFromService(String videoId) {
        Download download = sDownloads.get(videoId);
        // 0 means either that no download is running or that it is at 0%;
        // getDownloadStateFromService tells the two apart.
        return download == null ? 0 : download.percent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        // A null intent gives a null action, which matches no branch, so the command only checks
        // whether the service can stop.
        String action = intent == null ? null : intent.getAction();
        String videoId = intent == null ? null : intent.getStringExtra(EXTRA_VIDEO_ID);
        DefaultLogger.i(TAG, "onStartCommand " + action + " videoId=" + videoId);
        Download download = videoId == null ? null : sDownloads.get(videoId);

        if (ACTION_SAVE.equals(action) || ACTION_RESUME.equals(action)) {
            // A second save or resume for a running id is ignored, so one video never has two
            // savers.
            if (download != null) {
                DefaultLogger.w(TAG, "download already running - " + videoId);
            } else {
                download = new Download(videoId);
                sDownloads.put(videoId, download);
                // onStartCommand runs on the main thread, so onMain runs this at once: the status
                // reads QUEUED and the event is posted before the saver starts.
                download.onStateChanged(VideoDownloadState.Status.QUEUED);
                if (ACTION_SAVE.equals(action)) {
                    download.saver.save(videoId);
                } else {
                    download.saver.downloadVideo(videoId);
                }
            }
        } else if (ACTION_CANCEL.equals(action) && download != null) {
            download.saver.cancel();
        }
        // If nothing was started or is running, for example after a cancel for an unknown id, the
        // service stops right away.
        stopIfIdle();
        // Not sticky: if the process is killed, the service is not restarted with a null intent,
        // and downloads that were running are not resumed.
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (sDownloads.isEmpty()) {
            stopSelf(mLastStartId);
        }
    }

    /** One video's download: keeps its state and turns the saver's callbacks into events. */
    private class Download implements VideoSaver.Callbacks {
        final String videoId;
        final VideoSaver saver;
        VideoData video;
        VideoDownloadState.Status status;
        int percent;

        Download(String videoId) {
            this.videoId = videoId;
            // The video is loaded once here; onDownloadStarted may replace it later, and every
            // event carries whichever object is current.
            video = VideoDatabaseHelper.getVideoSync(VideoDownloadService.this, videoId);
            saver = new VideoSaver(VideoDownloadService.this, this);
        }

        @Override
        public void onStateChanged(final VideoDownloadState.Status newStatus) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    status = newStatus;
                    VideoDownloadEvent event = new VideoDownloadEvent(VideoDownloadEvent.Type.STATE_CHANGE, video);
                    event.status = newStatus;
                    post(event);
                    // NONE is the only state that ends a Download, and onSaveError sends it too,
                    // so every ending passes through finish.
                    if (newStatus == VideoDownloadState.Status.NONE) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onDownloadStarted(final VideoData startedVideo) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Sets the video and percent without posting an event; the next progress or
                    // state event carries the new video.
                    video = startedVideo;
                    percent = 0;
                }
            });
        }

        @Override
        public void onDownloadProgress(final float percentComplete) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Math.round on a float rounds halves up, so 33.4 gives 33 and 49.5 gives 50.
                    percent = Math.round(percentComplete);
                    VideoDownloadEvent event = new VideoDownloadEvent(VideoDownloadEvent.Type.PROGRESS, video);
                    event.percent = percent;
                    post(event);
                }
            });
        }

        @Override
        public void onSaveComplete(final String localUri) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    DefaultLogger.i(TAG, "onSaveComplete " + videoId + " - " + localUri);
                    // Sets the local uri on the shared VideoData before the COMPLETE event is
                    // posted, so listeners see the uri. The entry stays in the map until a NONE
                    // state arrives.
                    video.setLocalUriStr(localUri);
                    percent = 100;
                    post(new VideoDownloadEvent(VideoDownloadEvent.Type.COMPLETE, video));
                }
            });
        }

        @Override
        public void onSaveError(final ErrorMessage errorMessage) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    DefaultLogger.e(TAG, "onSaveError " + videoId);
                    VideoDownloadEvent event = new VideoDownloadEvent(VideoDownloadEvent.Type.ERROR, video);
                    event.error = errorMessage;
                    post(event);
                    // The download is over: the views go back to their idle state.
                    onStateChanged(VideoDownloadState.Status.NONE);
                }
            });
        }

        private void finish() {
            // Removes the entry only if it is still this Download, so a finished Download never
            // removes a newer one that was started for the same id.
            if (sDownloads.get(videoId) == this) {
                sDownloads.remove(videoId);
            }
            stopIfIdle();
        }
    }

    private void onMain(Runnable runnable) {
        // Code already on the main thread runs synchronously, which keeps the order of steps in
        // onSaveError: the ERROR event is posted, then the NONE state, then the removal.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static void post(VideoDownloadEvent event) {
        VideoEventBus.get().post(event);
    }
}
