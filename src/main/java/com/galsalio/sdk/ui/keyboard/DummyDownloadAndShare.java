/*
 * Downloads a video when needed, hands it to a share target and then finishes, without showing any
 * layout. Callers set the static videoData, source and shareApp before starting it. onResume
 * starts the work. When a download is needed, its completion comes back through the video event
 * bus, which is registered only between onStart and onStop, so a completion arriving after onStop
 * is not seen.
 */
package com.galsalio.sdk.ui.keyboard;

import android.app.Activity;
import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;
import com.galsalio.sdk.ui.video.controller.SharingController;
import com.galsalio.sdk.ui.video.events.VideoDownloadEvent;
import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.utils.FileUtils;

public class DummyDownloadAndShare extends Activity {

    private final String TAG = DefaultLogger.makeLogTag(DummyDownloadAndShare.class);

    /**
     * This is static, so the value set before launch is read here. It must be non-null by the time
     * onResume calls share.
     */
    public static VideoData videoData;
    public static String source;
    public static ShareApp shareApp;
    private VideoListItemController videoListItemController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoListItemController = new VideoListItemController(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoEventBus.get().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        share();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoEventBus.get().unregister(this);
    }

    public void share() {
        // There are three cases. If the video is not downloaded, a download starts. If it is
        // downloaded and the local file exists, it is shared now. If it is downloaded but the file
        // is gone, the stale URI is cleared and the video is downloaded again.
        if (!videoData.isDownloadComplete() && videoListItemController != null) {
            downloadAndShare();
        } else if (videoData.isDownloadComplete()) {
            if (FileUtils.isURIExists(getApplicationContext(), videoData.getLocalUriStr())) {
                shareToApp();
            } else {
                videoData.setLocalUriStr(null);
                downloadAndShare();
            }
        }
    }

    void shareToApp() {
        SharingController sharing = new SharingController(this);
        // The share target is resolved from the static shareApp for this video, and the activity
        // finishes right after the hand-off.
        sharing.doShare(videoData, SharingController.getSharingApp(getApplicationContext(), videoData, shareApp), "Keyboard", getApplication());
        finish();
    }

    private void downloadAndShare() {
        videoListItemController.downloadVideo(videoData);
    }

    @Subscribe
    public void onVideoDownloadEvent(VideoDownloadEvent event) {

        // Events for other videos are ignored, matched by id. Only COMPLETE is acted on: its URI
        // is copied into videoData before sharing.
        if (videoData == null || event.video == null || !event.video.getId().equals(videoData.getId())) return;

        switch (event.type) {

            case COMPLETE:
                setDownloadedLocalUri(event.video.getLocalUriStr());
                break;
        }
    }

    public void setDownloadedLocalUri(String uri) {
        videoData.setLocalUriStr(uri);
        shareToApp();
    }

}
