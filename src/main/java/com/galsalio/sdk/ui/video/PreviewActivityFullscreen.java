/*
 * Hosts a VideoFragment in a single-fragment layout set to full screen mode. Playback is set up
 * only once the fragment has created its view. The fragment's listener then calls startVideo. That
 * method fills in the thumbnail and the full screen button, then chooses the source. A frozen
 * player state from the intent extras is used if present, otherwise the plain URL extra, and play
 * starts.
 */
package com.galsalio.sdk.ui.video;

import android.os.Bundle;
import android.view.View;

import com.galsalio.sdk.R;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.VideoFreezeState;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.ui.base.BaseActivity;
import com.galsalio.sdk.ui.base.VideoFragment;
import com.galsalio.sdk.utils.UIUtils;

/**
 * Plays a video full screen, going on from the frozen state of the player that opened it (the
 * extras of VideoFreezeState), or from the start of EXTRA_VIDEO_URL. The full screen button
 * closes it.
 */
public class PreviewActivityFullscreen extends BaseActivity {
    private static final String TAG = DefaultLogger.makeLogTag(PreviewActivityFullscreen.class);

    /**
     * The three extras are read only in startVideo. Any other extras are read as a
     * VideoFreezeState.
     */
    public static final String EXTRA_VIDEO_URL = "com.galsalio.sdk.EXTRA_VIDEO_URL";
    public static final String EXTRA_VIDEO_THUMB = "com.galsalio.sdk.EXTRA_VIDEO_THUMB";
    public static final String EXTRA_VIDEO_THUMB_CHAR = "com.galsalio.sdk.EXTRA_VIDEO_THUMB_CHAR";

    private VideoFragment mVideoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.setFullScreenMode(this);
        setContentView(R.layout.activity_single_fragment);

        // A recreated activity gets its fragment back, with the player state it saved.
        if (savedInstanceState == null) {
            mVideoFragment = new VideoFragment();
            // startVideo needs the fragment's view and controller, so it waits for this callback
            // instead of running right after the commit.
            mVideoFragment.setOnCreateViewListener(new VideoFragment.OnCreateViewListener() {
                @Override
                public void onVideoFragmentCreated() {
                    startVideo();
                }
            });
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mVideoFragment)
                    .commit();
        }
    }

    private void startVideo() {
        // Both thumbnail extras are optional. Missing ones are passed on as null.
        mVideoFragment.setThumbnail(getIntent().getStringExtra(EXTRA_VIDEO_THUMB),
                getIntent().getStringExtra(EXTRA_VIDEO_THUMB_CHAR));
        // In this screen the full screen button is the way out, and its click finishes the
        // activity.
        mVideoFragment.enableFullscreen(true);
        mVideoFragment.setFullscreenListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IVideoController controller = mVideoFragment.getmVideoController();
        // The freeze state is built from the same extras bundle. A state with no video URL means
        // the opener sent only EXTRA_VIDEO_URL.
        VideoFreezeState state = new VideoFreezeState(getIntent().getExtras());
        if (state.getVideoUrl() != null) {
            // A restored state resumes the opener's video, and EXTRA_VIDEO_URL is then ignored.
            controller.restoreFreezeState(state);
        } else {
            controller.setVideoUrl(getIntent().getStringExtra(EXTRA_VIDEO_URL));
        }
        // When the plain URL was used, this logs null because the state carries no URL.
        DefaultLogger.d(TAG, "startVideo " + state.getVideoUrl());
        controller.playVideo();
    }
}
