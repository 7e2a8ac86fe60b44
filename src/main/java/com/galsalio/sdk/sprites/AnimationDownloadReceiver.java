/*
 * Keeps sprite files under files/sprites, named from the url path. loadAnimation downloads a
 * missing file on the AsyncTask thread pool, or reports at once when the file exists. Either way
 * the result goes out as a local broadcast with the url and a success flag. Each receiver that
 * registered for the action gets every result, including ones it did not request, and passes each
 * one to its listener.
 */
package com.galsalio.sdk.sprites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.network.download.FileDownloadRequest;
import com.galsalio.sdk.network.download.FileDownloadTask;
import com.galsalio.sdk.network.download.IFileDownloadListener;

import java.io.File;

/**
 * Downloads the sprite sheets of stories' animations into the app's storage, where they stay
 * between runs. Each finished download is broadcast locally, and a registered receiver tells its
 * listener.
 */
public class AnimationDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = DefaultLogger.makeLogTag(AnimationDownloadReceiver.class);

    public static final String ACTION_SPRITE_DOWNLOAD = "com.galsalio.sdk.sprites.ACTION_SPRITE_DOWNLOAD";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_SUCCESS = "EXTRA_SUCCESS";

    private static final String SPRITE_DIR = "sprites";

    private Context mContext;
    private AnimationDownloadListener mListener;

    public interface AnimationDownloadListener {
        void onSpriteDownloadError(String url);
        void onSpriteDownloaded(String url);
    }

    public AnimationDownloadReceiver(Context context) {
        mContext = context;
    }

    public void setListener(AnimationDownloadListener listener) {
        mListener = listener;
    }

    public void registerReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, new IntentFilter(ACTION_SPRITE_DOWNLOAD));
    }

    /** The file that keeps the sprite of the given url. */
    public static File getSpriteFile(Context context, String spriteUrl) {
        // mkdirs is called on every lookup, so the directory exists before a download writes into
        // it. When it already exists, nothing changes.
        File dir = new File(context.getFilesDir(), SPRITE_DIR);
        dir.mkdirs();
        // The slashes of the url path become underscores, so a path of /a/b.png is stored as
        // _a_b.png. Only the path counts: two hosts with the same path share one file.
        return new File(dir, Uri.parse(spriteUrl).getPath().replace('/', '_'));
    }

    /** Downloads the animation's sprite unless it is already stored. */
    public void loadAnimation(CharStory.Animation animation) {
        final String url = animation.getSpriteUrl();
        File file = getSpriteFile(mContext, url);
        if (file.exists()) {
            DefaultLogger.d(TAG, "sprite already stored - " + url);
            // A stored sprite is reported through the same broadcast as a finished download, so
            // the listener needs only one code path.
            broadcastResult(url, true);
            return;
        }
        DefaultLogger.d(TAG, "downloading sprite " + url + " to " + file);
        FileDownloadTask task = new FileDownloadTask(new IFileDownloadListener() {
            @Override
            public void onDownloadComplete(FileDownloadRequest request) {
                // Every outcome, including a failed download, is broadcast with request.success as
                // its flag.
                broadcastResult(url, request.success);
            }

            @Override
            public void onDownloadProgress(FileDownloadRequest request, float percent) {
            }
        });
        // The thread pool lets several sprites download in parallel instead of queueing behind the
        // app's other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileDownloadRequest(url, file, false));
    }

    private void broadcastResult(String url, boolean success) {
        Intent intent = new Intent(ACTION_SPRITE_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SUCCESS, success);
        // The broadcast is local, so it reaches only receivers registered with
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        // A missing flag counts as a failure.
        boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);
        DefaultLogger.d(TAG, "sprite download " + (success ? "done" : "failed") + " - " + url);
        // A receiver with no listener still logs the result, but drops it.
        if (mListener == null) {
            return;
        }
        if (success) {
            mListener.onSpriteDownloaded(url);
        } else {
            mListener.onSpriteDownloadError(url);
        }
    }
}
