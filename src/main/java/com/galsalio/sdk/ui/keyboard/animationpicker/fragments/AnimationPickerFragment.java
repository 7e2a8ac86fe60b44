/*
 * Hosts a keyboard screen where a story list lets the user record audio, have it turned into a
 * video job, and share the result. setUpUI builds the AnimationPickerController, and setUpAdapter
 * then hands that controller to the list adapter. The controller reports back through the
 * AnimationListener methods, from onRecordStart through onProgress to onFinalVideoLink. Each
 * handler updates its views and calls updateBar, which reads the controller's isRecording,
 * isUploading and isDownloading flags to pick the visible bar. Once the final link arrives, a
 * sharing dialog opens; onShareAppSelected may mark a download, and onDownloadComplete passes the
 * video to the chosen app.
 */
package com.galsalio.sdk.ui.keyboard.animationpicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.superslim.LayoutManager;
import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.ui.base.BaseFragment;
import com.galsalio.sdk.ui.keyboard.KeyboardController;
import com.galsalio.sdk.ui.keyboard.animationpicker.AnimationPickerController;
import com.galsalio.sdk.ui.keyboard.animationpicker.adapters.KeyboardStoryListAdapter;
import com.galsalio.sdk.ui.video.controller.SharingController;
import com.galsalio.sdk.ui.video.controller.SharingDialogController;
import com.galsalio.sdk.ui.widgets.AudioLevelView;
import com.galsalio.sdk.utils.permissions.AppPermissions;

public class AnimationPickerFragment extends BaseFragment implements AnimationPickerController.AnimationListener, SharingDialogController.SharingListener {
    private static final String TAG = DefaultLogger.makeLogTag(AnimationPickerFragment.class);

    private ImageButton mCancelSending;
    private RecyclerView mStoriesRecyclerView;
    private KeyboardStoryListAdapter mKeyboardStoryListAdapter;
    /**
     * Set only through setActivity, not from the fragment's own attachment; the adapter, toasts
     * and sharing controllers all receive it, so setActivity should be called before the view is
     * created.
     */
    private FragmentActivity mParentActivity;
    private View mNavBar;
    private View mCountdownView;
    private View mSendProgressView;
    private View mRecordingBar;
    private TextView mTimeTextView;
    private AudioLevelView mAudioView;
    private ProgressBar mSendProgress;

    private View mPrepareProgress;
    private SharingDialogController mSharingController;
    private AnimationPickerController mAnimationPickerController;


    public static AnimationPickerFragment newInstance() {
          return new AnimationPickerFragment();
    }

    public void setActivity(FragmentActivity activity) {
        mParentActivity= activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_animations_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setUpUI creates mAnimationPickerController, which setUpAdapter passes to
        // the adapter; swapping the calls would hand the adapter a null controller.
        setUpUI(view, getActivity());

        setUpAdapter(view);
    }

    private void setUpAdapter(View view) {
        mStoriesRecyclerView = (RecyclerView) view.findViewById(R.id.story_list_view);
        mKeyboardStoryListAdapter = new KeyboardStoryListAdapter(mParentActivity, mAnimationPickerController);

        LayoutManager layoutManager = new LayoutManager.Builder(getActivity())
                .addAdapter(mKeyboardStoryListAdapter).build();

        mStoriesRecyclerView.setLayoutManager(layoutManager);
        mStoriesRecyclerView.setAdapter(mKeyboardStoryListAdapter);
        mStoriesRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setUpUI(final View view, Context ctx) {
        mNavBar = view.findViewById(R.id.nav_bar);

        mRecordingBar = view.findViewById(R.id.keyboard_recording_bar);
        mCountdownView = view.findViewById(R.id.countdown);
        mTimeTextView = (TextView) view.findViewById(R.id.countdown_time);
        mAudioView = (AudioLevelView) view.findViewById(R.id.audio_level_view);

        mPrepareProgress = view.findViewById(R.id.prepare_progress);
        mSendProgressView = view.findViewById(R.id.sending_progress_bar);
        mSendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
        mCancelSending = (ImageButton) view.findViewById(R.id.cancel_action);

        mAudioView.setColors(ctx.getResources().getColor(R.color.zboard_primary_color),
                ctx.getResources().getColor(R.color.zboard_primary_color),
                ctx.getResources().getColor(R.color.zboard_primary_color));

        mCancelSending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSending();
            }
        });

        // A new controller is made for each created view and released in onDestroyView, pairing
        // init here with deinit there.
        mAnimationPickerController = new AnimationPickerController(getActivity());
        mAnimationPickerController.init();
        mAnimationPickerController.setListener(this);
        // The view has its window token only once attached, which is when what it posts runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Reaches the controller's keyboard controller directly to give it the token of
                // the window this view lives in.
                mAnimationPickerController.mKeyboardController.setKeyboardToken(view.getWindowToken());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so the adapter already exists; stories are reloaded on every
        // start.
        mKeyboardStoryListAdapter.loadStories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any recording in progress is cancelled whenever the fragment leaves the foreground.
        cancelRecording();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAnimationPickerController != null) {
            // The null check covers a controller that was never created.
            mAnimationPickerController.deinit();
        }
    }

    /**
     * Points the level view at the audio controller's data before a recording starts; skipped if
     * either side is missing.
     */
    private void initAudioView() {
        if(mAudioView != null && mAnimationPickerController != null){
            mAudioView.resume(mAnimationPickerController.audioController.getAudioData());
        }
    }

    public void onRecordStart() {
        DefaultLogger.i(TAG, "onRecordStart");
        initAudioView();
        mAudioView.startRecording();
        updateBar();
    }

    public void onRecordSecondsLeft(int seconds) {
        // Shows the remaining seconds against a fixed 30-second limit, for example 12 becomes
        // "12/30s".
        mTimeTextView.setText(Integer.toString(seconds) + "/30s");
    }

    public void onRecordStopped(AudioData recordedAudio) {
        DefaultLogger.i(TAG, "onRecordStopped");

        // A null recording means nothing was kept, so the level display is wiped; otherwise the
        // captured levels are copied into the audio before the view stops recording.
        if (recordedAudio == null) {
            mAudioView.clear();
        } else {
            recordedAudio.levels = mAudioView == null ? null : mAudioView.getRecordedLevels();
            if(mAudioView != null){
                mAudioView.stopRecording();
            }
        }
        updateBar();
    }

    public void onRecordingDone(final AudioData audio) {
        DefaultLogger.d(TAG, "onRecordingDone function entry");
        // Only a visible fragment starts a job; otherwise the recorded audio is dropped here and
        // nothing is tracked.
        if (isVisible()) {
            // Rounds milliseconds to the nearest second with integer math: 1499 ms gives
            // (1499+500)/1000 = 1, while 1500 ms gives 2.
            int durationInSeconds = (audio.durationMillis + 500) / 1000;
            DefaultLogger.d(TAG, "record stop seconds duration " + durationInSeconds);
            GalsalioContext.tracker().trackAdjust(AdjustEvent.RECORD(durationInSeconds));
            DefaultLogger.d(TAG, "onRecordingDone");
            // The send bar starts from zero for each new job.
            mSendProgress.setProgress(0);

            mAnimationPickerController.startJob(audio);

            updateBar();
        }
        DefaultLogger.d(TAG, "onRecordingDone function exit");
    }

    public void onAudioLevel(double level) {
        // Levels arriving after recording has ended are ignored.
        if (mAnimationPickerController.isRecording) {
            mAudioView.addLevel(level);
        }
    }

    public void onProgress(int percentDone) {
        mSendProgress.setProgress(percentDone);
        updateBar();
    }

    public void onPreviewCreatorError(ErrorMessage error) {
        DefaultLogger.e(TAG, "preview creator error : " + error.debuggingText);
        // On a preview failure the job is cancelled, list items are refreshed, the bar returns to
        // its idle state and a toast is shown.
        mAnimationPickerController.cancelJob();
        mKeyboardStoryListAdapter.refreshItemChanges();
        updateBar();
        showCreationFailure();
    }

    public void onFinalVideoLink(String videoId, String videoUrl) {
        updateBar();

        // Builds the video from the job held in the global context and stores it in the static
        // KeyboardController.videoData for code outside this fragment.
        JobCreator currentJob = GalsalioContext.getInstance().getJob();
        VideoData newVideo = new VideoData(videoId, currentJob);
        KeyboardController.videoData = newVideo;

        mSharingController = new SharingDialogController(mParentActivity, newVideo, "ZBoard_Picker");
        mSharingController.showListDialog();
        // Choosing an app in the dialog comes back through onShareAppSelected.
        mSharingController.setListener(this);
    }

    public void onJobError(NetworkError error) {
        showCreationFailure();
        // Cancels the audio controller's recording; unlike the other error handlers, this one does
        // not call updateBar.
        mAnimationPickerController.audioController.cancelRecord();
    }

    public void onDownloadComplete(VideoData videoData, ShareApp shareApp) {
        updateBar();
        shareToApp(videoData, shareApp);
    }


    public void onDownloadError(String videoId, ErrorMessage errorMessage) {
        showCreationFailure();
        // cancelSending also cancels the job and resets the bar.
        cancelSending();
    }

    private void shareToApp(VideoData videoData, ShareApp shareApp) {
        SharingController sharingController = new SharingController(mParentActivity);
        sharingController.doShare(videoData, SharingController.getSharingApp(mParentActivity, videoData, shareApp), "Keyboard");
    }

    private void showCreationFailure() {
        // getResources needs an attached fragment, so the toast is shown only while the fragment
        // is added.
        if (isAdded()) {
            Toast.makeText(mParentActivity, getResources().getString(R.string.z2_galsalio_keyboard_error_creating_video), Toast.LENGTH_LONG).show();
        }
    }

    private void updateBar() {
        // Checked in priority order: recording, then uploading, then downloading, then idle. Every
        // branch refreshes the list, and only upload and download show the prepare spinner.
        if (mAnimationPickerController.isRecording) {
            // RECORDING
            mRecordingBar.setVisibility(View.VISIBLE);
            mSendProgressView.setVisibility(View.GONE);
            mNavBar.setVisibility(View.GONE);
            mPrepareProgress.setVisibility(View.GONE);

            mKeyboardStoryListAdapter.refreshItemChanges();
        } else if (mAnimationPickerController.isUploading) {
            // UPLOADING
            mSendProgressView.setVisibility(View.VISIBLE);
            mRecordingBar.setVisibility(View.GONE);
            mNavBar.setVisibility(View.GONE);
            mPrepareProgress.setVisibility(View.VISIBLE);

            mKeyboardStoryListAdapter.refreshItemChanges();
        } else if (mAnimationPickerController.isDownloading) {
            // DOWNLOADING
            mSendProgressView.setVisibility(View.VISIBLE);
            mRecordingBar.setVisibility(View.GONE);
            mNavBar.setVisibility(View.GONE);
            mPrepareProgress.setVisibility(View.VISIBLE);

            mKeyboardStoryListAdapter.refreshItemChanges();
        } else if (!mAnimationPickerController.isRecording && !mAnimationPickerController.isUploading && !mAnimationPickerController.isDownloading) {
            mNavBar.setVisibility(View.VISIBLE);
            mRecordingBar.setVisibility(View.GONE);
            mSendProgressView.setVisibility(View.GONE);
            mPrepareProgress.setVisibility(View.GONE);

            mKeyboardStoryListAdapter.refreshItemChanges();
        }
    }

    private void cancelRecording() {
        if(mAnimationPickerController != null && mAnimationPickerController.audioController != null){
            mAnimationPickerController.audioController.cancelRecord();
        }
    }

    private void cancelSending() {
        // Guards against being called before the view has created the controller and adapter.
        if (mAnimationPickerController != null && mKeyboardStoryListAdapter != null) {
            mAnimationPickerController.cancelJob();
            mKeyboardStoryListAdapter.refreshItemChanges();
            updateBar();
        }
    }

    @Override
    public void onShareAppSelected(SharingAppInfo appInfo) {
        // The chosen share type is kept statically so later code can act on it.
        KeyboardController.shareApp = appInfo.getType();
        // to share to specific app video need to be downloaded
        if (SharingController.shareRequiresVideoDownloaded(appInfo)) {
            // With storage permission the controller is marked as downloading so updateBar shows
            // progress; without it a permission dialog opens and the method returns, leaving the
            // flags and bar unchanged.
            if (AppPermissions.hasPermissions(mParentActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                mAnimationPickerController.isDownloading = true;
            } else {
                mAnimationPickerController.mKeyboardController.openPermissionsDialog("android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            }

        }
        // Progress restarts at zero for the download.
        mSendProgress.setProgress(0);

        updateBar();
    }


    @Override
    public void onPermissionsRequired() {

    }
}
