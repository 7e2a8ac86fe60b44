/*
 * Carries out user actions on a single video: saving, resuming downloads, deleting, editing title
 * and tags, liking, reporting, fullscreen playback and view tracking. Most actions first change
 * the VideoData object in memory, write the changed columns to the local database through
 * VideoDatabaseHelper, and call VideoRestAPI where the server needs to know. Downloads go to
 * VideoDownloadService and playback goes to PreviewActivityFullscreen through Intents. The
 * constructor used decides what works: the Context-only one sets no activity and no network
 * service.
 */
package com.galsalio.sdk.ui.video.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galsalio.sdk.content.VideoRestAPI;
import com.galsalio.sdk.controller.VideoFreezeState;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.db.util.ContentValuesBuilder;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.service.INetworkServiceInterface;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.service.VideoDownloadService;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.ui.base.BaseActivity;
import com.galsalio.sdk.ui.video.PreviewActivityFullscreen;

public class VideoListItemController {

    private static final String TAG = DefaultLogger.makeLogTag(VideoListItemController.class);

    private VideoRestAPI mRestApi;
    /**
     * Null when built from a plain Context; showFullscreen, showFullScreen and onError start or
     * show things on it.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Null in the Context-only mode, which is why finishJobIfNecessary checks it before use.
     */
    private INetworkServiceInterface mServer;

    private int mSearchMode = 0;

    public VideoListItemController(Activity activity) {
        mActivity = activity;
        mContext = activity;

        mRestApi = new VideoRestAPI(GalsalioContext.config().generateNetworkConfig());
        mServer = new NetworkBroadcastInterface(mContext);
    }

    public VideoListItemController(Activity activity, VideoRestAPI rest,
                                      INetworkServiceInterface server) {
        mActivity = activity;
        mContext = activity;
        mRestApi = rest;
        mServer = server;
    }

    public VideoListItemController(Context context) {
        // no network service in this mode
        mContext = context;
        mRestApi = new VideoRestAPI(GalsalioContext.config().generateNetworkConfig());
    }

    public boolean downloadVideo(VideoData video) {
        return downloadVideo(video, null);
    }

    /**
     * Order matters: a running job is finished first, then the saved flag is set in memory and in
     * the database, and only then is the download service started. It always returns true.
     */
    public boolean downloadVideo(VideoData video, VideoDatabaseHelper.IVideoWriteCallback listener) {
        finishJobIfNecessary(video);
        video.setSaved(true);
        VideoDatabaseHelper.updateSetSaved(mContext, video.getId(), listener);

        // track the download
        if (video.isPublished()) {
            // Only published videos count toward the server's download tracking.
            mRestApi.trackVideoDownload(video.getId());
        }

        Intent saveVideoIntent = VideoDownloadService.getSaveIntent(mContext, video);
        mContext.startService(saveVideoIntent);
        return true;
    }

    public void resumeVideoDownload(VideoData video) {
        Intent resumeDownloadIntent = VideoDownloadService.getResumeDownloadIntent(mContext, video);
        mContext.startService(resumeDownloadIntent);
    }

    private boolean isDeletable(VideoData video) {
        return video != null && video.isDeletable();
    }


    public void deleteVideo(VideoData video, VideoDatabaseHelper.IVideoWriteCallback listener) {

        // A video not marked deletable is left unchanged and the listener is never called.
        if (video.isDeletable()) {
            VideoDatabaseHelper.deleteVideo(mContext, video, listener);
        }
    }

    public void editTitle(VideoData video, String newTitle) {
        // Both callbacks are null, so callers of editTitle and editTags get no notice when the
        // writes finish.
        editMetadata(video, newTitle, null, null, null);
    }

    public void editTags(VideoData video, String newTags) {
        editMetadata(video, null, newTags, null, null);
    }

    public boolean editMetadata(VideoData video, String newTitle, String newTags, VideoDatabaseHelper.IVideoWriteCallback dbCallback, VideoRestAPI.IOnVideoUpdateListener serverCallback){

        // An empty title counts as no change, but an empty tags string does. For example, newTags
        // "" with stored tags "a,b" clears the tags.
        boolean titleHasChanged = newTitle != null && !newTitle.isEmpty() && !newTitle.equals(video.getTitle());
        boolean tagsHaveChanged = newTags != null && !newTags.equals(video.getTags());

        boolean updateAny = titleHasChanged || tagsHaveChanged;

        DefaultLogger.d(TAG, String.format("editMetadata : title: update=%b old=%s new=%s / tags: update=%b old=%s new=%s",
                titleHasChanged, video.getTitle(), newTitle, tagsHaveChanged, video.getTags(), newTags));

        ContentValues values = new ContentValues();
        // update title?
        if(titleHasChanged){
            video.setTitle(newTitle);
            values.put("title", newTitle);
        }

        // update tags?
        if(tagsHaveChanged){
            video.setTags(newTags);
            values.put("tags", newTags);
        }

        // update local db with new values
        if (values.size() > 0) {
            VideoDatabaseHelper.updateValues(mContext, video.getId(), values, dbCallback);

            // server should only get new info for the altered field, not the changed and unchanged one.
            String userId = null;
            if(video.getUserName() != null){
                // A user id is sent only when the video has a user name; otherwise null goes to
                // the server.
                userId = GalsalioContext.config().encryptParseUserId(video.getUserName());
            }
            String title = titleHasChanged ? newTitle : null;
            String tags = tagsHaveChanged ? newTags : null;
            mRestApi.update(video, userId, title, tags, serverCallback);
        }

        return updateAny;
    }

    public void likeVideo(VideoData video, VideoDatabaseHelper.IVideoWriteCallback listener) {
        // Only the liked flag changes; the like count stored below is whatever the video already
        // holds.
        video.setLiked(true);
        updateDatabaseLikes(video, listener);
    }

    public void unlikeVideo(VideoData video, VideoDatabaseHelper.IVideoWriteCallback listener) {
        onVideoUnliked(video, listener);
    }

    private void onVideoUnliked(VideoData video, VideoDatabaseHelper.IVideoWriteCallback listener) {
        video.setLiked(false);
        updateDatabaseLikes(video, listener);
    }

    private void updateDatabaseLikes(VideoData video, VideoDatabaseHelper.IVideoWriteCallback listener) {
        // The boolean is stored as 1 or 0 together with the current like count.
        ContentValues vals = new ContentValuesBuilder()
                .put("isLiked", video.isLiked() ? 1 : 0)
                .put("serverLikes", video.getNumLikes())
                .get();
        VideoDatabaseHelper.updateValues(mContext, video.getId(), vals, listener);
    }

    private void finishJobIfNecessary(VideoData video) {
        // a job still processing is finished before the video gets saved
        if (video.isJobProcessing() && mServer != null) {
            mServer.finishJob();
        }
    }

    public void reportVideo(final VideoData video, boolean isReported) {
        // The local reported state changes only after the server confirms; a failure is only
        // logged.
        mRestApi.reportVideo(video.getId(), new VideoRestAPI.IOnVideoUpdateListener() {
            @Override
            public void onVideoUpdated(String id, boolean result) {
                if (result) {
                    onVideoReported(video);
                } else {
                    DefaultLogger.e(TAG, "Video could not be reported");
                }
            }
        });
    }

    public void onVideoReported(VideoData video) {
        video.setUserReported(true);
        updateDatabaseReports(video);
    }

    public void updateDatabaseReports(VideoData video) {
        ContentValues vals = new ContentValuesBuilder()
                .put("isReported", video.isUserReported() ? 1 : 0)
                .put("serverReported", video.getNumReports())
                .get();
        // No callback is passed, so the caller learns nothing about when the write finishes.
        VideoDatabaseHelper.updateValues(mContext, video.getId(), vals, null);
    }


    private void onError(ErrorMessage errors) {
        BaseActivity.showErrorDialog(mActivity, errors, null);
    }

    public void showFullscreen(final VideoData video ,VideoFreezeState videoState) {
        // Opening a published video in fullscreen also records a view on the server.
        if (video.isPublished()) {
            mRestApi.trackVideoView(video.getId());
        }
        Intent intent = new Intent(mActivity, PreviewActivityFullscreen.class);
        if(videoState != null){
            videoState.saveToIntent(intent);
        }
        Bundle b = new Bundle();
        // The id goes inside a nested Bundle under the details extra, next to the high-quality URL
        // and both images.
        b.putString("com.galsalio.intent.extra.JOB_ID", video.getId());
        intent.putExtra("com.galsalio.sdk.EXTRA_VIDEO_DETAILS", b);
        intent.putExtra("com.galsalio.sdk.EXTRA_VIDEO_URL", video.getHighQPlaybackUrl());
        intent.putExtra("com.galsalio.sdk.EXTRA_VIDEO_THUMB", video.getBackgroundImage());
        intent.putExtra("com.galsalio.sdk.EXTRA_VIDEO_THUMB_CHAR", video.getCharacterImage());
        mActivity.startActivity(intent);
    }

    /**
     * Works without a VideoData: it tracks nothing and passes only the playback and thumbnail
     * URLs.
     */
    public void showFullScreen(VideoFreezeState videoState, String videoURL, String thumbURL) {
        Intent intent = new Intent(mActivity, PreviewActivityFullscreen.class);
        if(videoState != null){
            videoState.saveToIntent(intent);
        }

        intent.putExtra("com.galsalio.sdk.EXTRA_VIDEO_URL", videoURL);
        intent.putExtra("com.galsalio.sdk.EXTRA_VIDEO_THUMB", thumbURL);
        mActivity.startActivity(intent);
    }



    public void trackVideoView(final VideoData video, boolean doIt, String catStringID){
        // Server view tracking needs both a published video and doIt, but the Adjust event below
        // is sent on every call.
        if (video.isPublished() && doIt) {
            mRestApi.trackVideoView(video.getId());
        }
        GalsalioContext.tracker().trackAdjust(AdjustEvent.VIEW(video, catStringID));
    }
}
