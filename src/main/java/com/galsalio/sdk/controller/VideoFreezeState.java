/*
 * Carries a player's url, fallback remote url, millisecond position, playing flag and
 * created-on-device flag between VideoController instances and through saved state. It is built
 * from a VideoData, a Bundle or a plain url, and written out under fixed keys with saveToBundle or
 * saveToIntent. VideoController changes the position and flags through package-private setters.
 * verifyUrlIfNecessary swaps a deleted local copy for the remote url.
 */
package com.galsalio.sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.utils.FileUtils;

/**
 * A player's state frozen for another player or a recreated one: the url it plays, the remote
 * url to fall back on when a saved copy is gone, the position and whether it was playing. Kept in
 * a Bundle or in Intent extras under the same keys.
 */
public class VideoFreezeState {
    private static final String TAG = DefaultLogger.makeLogTag(VideoFreezeState.class);

    /**
     * saveToBundle and the Bundle constructor share these keys, so changing one key makes earlier
     * saved state unreadable.
     */
    private static final String KEY_URL = "com.galsalio.sdk.FREEZE_VIDEO_URL";
    private static final String KEY_REMOTE_URL = "com.galsalio.sdk.FREEZE_REMOTE_URL";
    private static final String KEY_POSITION = "com.galsalio.sdk.FREEZE_POSITION";
    private static final String KEY_PLAYING = "com.galsalio.sdk.FREEZE_PLAYING";
    private static final String KEY_CREATED_ON_DEVICE = "com.galsalio.sdk.FREEZE_CREATED_ON_DEVICE";

    private String mVideoUrl;
    private String mRemoteUrl;
    private int mPositionMs;
    private boolean mPlaying;
    private boolean mCreatedOnDevice;

    /**
     * A saved copy on the device is played before the remote video.
     */
    public VideoFreezeState(VideoData video) {
        mRemoteUrl = video.getHighQPlaybackUrl();
        // With a local uri, that uri is played and the high-quality url stays as the fallback;
        // without one, both fields hold the high-quality url.
        mVideoUrl = video.getLocalUriStr() != null ? video.getLocalUriStr() : mRemoteUrl;
        mCreatedOnDevice = video.isCreatedOnDevice();
    }

    /**
     * Missing keys give no url, position 0 and not playing.
     */
    public VideoFreezeState(Bundle bundle) {
        // A null bundle leaves every field at its default, so the state has no url and
        // restoreFreezeState ignores it.
        if (bundle != null) {
            mVideoUrl = bundle.getString(KEY_URL);
            mRemoteUrl = bundle.getString(KEY_REMOTE_URL);
            mPositionMs = bundle.getInt(KEY_POSITION, 0);
            mPlaying = bundle.getBoolean(KEY_PLAYING, false);
            mCreatedOnDevice = bundle.getBoolean(KEY_CREATED_ON_DEVICE, false);
        }
    }

    VideoFreezeState(String videoUrl) {
        mVideoUrl = videoUrl;
        // The remote url equals the played url, so verifyUrlIfNecessary never replaces it.
        mRemoteUrl = videoUrl;
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putString(KEY_URL, mVideoUrl);
        bundle.putString(KEY_REMOTE_URL, mRemoteUrl);
        bundle.putInt(KEY_POSITION, mPositionMs);
        bundle.putBoolean(KEY_PLAYING, mPlaying);
        bundle.putBoolean(KEY_CREATED_ON_DEVICE, mCreatedOnDevice);
    }

    public void saveToIntent(Intent intent) {
        Bundle extras = new Bundle();
        // Writing through saveToBundle keeps Intent extras under the same keys as saved state, so
        // the Bundle constructor can read either one.
        saveToBundle(extras);
        intent.putExtras(extras);
    }

    /**
     * For a video made on this device the url may point at a saved copy that the user has since
     * deleted; then the remote url is played instead.
     */
    public void verifyUrlIfNecessary(Context context, String parentActivityName) {
        // The cheap tests run first, so only created-on-device states whose url differs from a
        // non-null remote url reach the file check.
        if (mCreatedOnDevice && mVideoUrl != null && !mVideoUrl.equals(mRemoteUrl)
                && mRemoteUrl != null && !FileUtils.isURIExists(context, mVideoUrl)) {
            DefaultLogger.w(TAG, "verifyUrlIfNecessary - " + mVideoUrl + " is gone, playing the remote video (" + parentActivityName + ")");
            mVideoUrl = mRemoteUrl;
            // The position is reset along with the url, as setVideoUrl also does.
            mPositionMs = 0;
        }
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
        // A new url always starts at 0, so VideoController.setVideoUrl never resumes the old
        // position.
        mPositionMs = 0;
    }

    public int getPositionMs() {
        return mPositionMs;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * The position is in milliseconds, as VideoController reads it from
     * VideoView.getCurrentPosition.
     */
    void setPlayback(int positionMs, boolean playing) {
        mPositionMs = positionMs;
        mPlaying = playing;
    }

    void setCreatedOnDevice(boolean createdOnDevice) {
        mCreatedOnDevice = createdOnDevice;
    }
}
