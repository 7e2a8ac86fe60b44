/*
 * Runs inserts, updates, deletes and queries on the video table through the content resolver, so
 * every change goes through the provider. The asynchronous calls are queued on one daemon thread,
 * so they run in submission order and never overlap. Writes go through write(), which catches
 * runtime failures, logs the outcome and posts a boolean result to the main thread. Reads build
 * VideoData or JobCreator from a cursor and post them the same way. The Sync methods block the
 * caller's thread.
 */
package com.galsalio.sdk.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.galsalio.sdk.db.GalsalioTable.Video;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.models.job.JobCreatorData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reads and writes videos through GalsalioProvider, so that observers of the video uris hear of
 * every change. The calls without "Sync" run one after another on a background thread, in the
 * order they were made, and answer their callback (which may be null) on the main thread.
 * <p>
 * The job being sent is kept in the video table too, in the row of hash {@link #JOB_DATA_ID}
 * (video type "JOB"): saveJobDataSync writes it and getJobData reads it back.
 */
public class VideoDatabaseHelper {

    public static final String TAG = DefaultLogger.makeLogTag(VideoDatabaseHelper.class);

    /**
     * The job row sits among the video rows and is told apart by TYPE_JOB in the video type
     * column.
     */
    public static final String JOB_DATA_ID = "jobdata";
    public static final String TYPE_JOB = "JOB";

    /**
     * A single worker gives a strict first-in, first-out order across all helper calls. For
     * example, an addVideo followed by updateSetSaved for the same id always inserts first. Daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VideoDatabaseHelper");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface IJobLoadCallback {
        void onJob(JobCreator job);
    }

    public interface IVideoReadCallback {
        /** @param video null when there is no such video. */
        void onVideo(VideoData video);
    }

    public interface IVideoWriteCallback {
        void onVideoWrite(boolean success);
    }

    /**
     * Performs one write against the resolver and returns whether it took effect; write() runs it
     * on DB_EXECUTOR.
     */
    private interface Write {
        boolean run(ContentResolver resolver);
    }

    public static void addVideo(final Context context, VideoData video, IVideoWriteCallback callback) {
        // The values are read from the video here, on the caller's thread, before the write is
        // queued.
        final ContentValues values = video.getContentValues();
        write(context, "addVideo " + video.getId(), new Write() {
            @Override
            public boolean run(ContentResolver resolver) {
                // Success means the provider returned a row uri; a null uri counts as failure.
                return resolver.insert(Video.getContentUri(context), values) != null;
            }
        }, callback);
    }

    public static void deleteVideo(final Context context, final VideoData video, IVideoWriteCallback callback) {
        // Deleting a video that is not stored removes 0 rows and reports false.
        write(context, "deleteVideo " + video.getId(), new Write() {
            @Override
            public boolean run(ContentResolver resolver) {
                return resolver.delete(Video.buildVideoUri(video.getId(), context), null, null) > 0;
            }
        }, callback);
    }

    public static void updateSetSaved(Context context, String videoId, IVideoWriteCallback callback) {
        // Marks the row as saved by writing VideoData.SAVED into its save-state column. An unknown
        // id reports false.
        updateValue(context, videoId, Video.KEY_SAVE_STATE, VideoData.SAVED, callback);
    }

    public static void updateValue(Context context, String videoId, String key, String value, IVideoWriteCallback callback) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        updateValues(context, videoId, values, callback);
    }

    /** Succeeds when a row of that video was changed. */
    public static void updateValues(final Context context, final String videoId, final ContentValues values, IVideoWriteCallback callback) {
        write(context, "updateValues " + videoId, new Write() {
            @Override
            public boolean run(ContentResolver resolver) {
                return resolver.update(Video.buildVideoUri(videoId, context), values, null, null) > 0;
            }
        }, callback);
    }

    /**
     * The callback must be non-null here, unlike the write calls, because it is always invoked on
     * the main thread. It receives null when the video is missing.
     */
    public static void getVideo(final Context context, final String videoId, final IVideoReadCallback callback) {
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final VideoData video = getVideoSync(context, videoId);
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideo(video);
                    }
                });
            }
        });
    }

    /**
     * @return null when the video is not stored.
     */
    public static VideoData getVideoSync(Context context, String videoId) {
        Cursor cursor = context.getContentResolver().query(Video.buildVideoUri(videoId, context), null, null, null, null);
        try {
            // Only the first row is used, and a null cursor or an empty result gives null. The
            // finally closes the cursor even if building VideoData throws.
            return cursor != null && cursor.moveToFirst() ? new VideoData(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Stores the job that is about to be sent, replacing the one stored before. */
    public static void saveJobDataSync(Context context, JobCreatorData job) {
        ContentValues values = job.getContentValues();
        // The fixed id and type are put after the job's own values and override any id they carry,
        // so the job always lands in the same row.
        values.put(Video.KEY_VIDEO_ID, JOB_DATA_ID);
        values.put(Video.KEY_VIDEO_TYPE, TYPE_JOB);
        ContentResolver resolver = context.getContentResolver();
        // The code updates first and inserts only when no row matched, so a second save replaces
        // the first instead of adding a row.
        if (resolver.update(Video.buildVideoUri(JOB_DATA_ID, context), values, null, null) == 0) {
            resolver.insert(Video.getContentUri(context), values);
        }
    }

    /**
     * Loads the job stored by saveJobDataSync; with none stored the job is empty.
     */
    public static void getJobData(final Context context, final IJobLoadCallback callback) {
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JobCreator loaded = null;
                // Only the job's columns are requested, which are the ones JobCreator reads.
                Cursor cursor = context.getContentResolver().query(Video.buildVideoUri(JOB_DATA_ID, context),
                        JobCreatorData.PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        loaded = new JobCreator(cursor);
                    }
                    cursor.close();
                }
                if (loaded == null) {
                    DefaultLogger.w(TAG, "getJobData - no job stored");
                    // A missing row yields an empty JobCreator rather than null, so onJob always
                    // gets an object.
                    loaded = new JobCreator();
                }
                final JobCreator job = loaded;
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onJob(job);
                    }
                });
            }
        });
    }

    private static void write(Context context, final String what, final Write write, final IVideoWriteCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    // A runtime exception from the provider is logged and becomes a false result
                    // instead of escaping the queued task.
                    result = write.run(resolver);
                } catch (RuntimeException e) {
                    DefaultLogger.e(TAG, what + " failed", e);
                    result = false;
                }
                DefaultLogger.d(TAG, what + " success=" + result);
                final boolean success = result;
                // With a null callback the main-thread post is skipped; the write still runs and
                // is logged.
                if (callback != null) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onVideoWrite(success);
                        }
                    });
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        // Posted runnables run on the main thread in the order they were posted, after anything
        // already queued there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
