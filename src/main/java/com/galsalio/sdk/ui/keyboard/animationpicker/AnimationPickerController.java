/*
 * Connects the audio recorder, the job pipeline and the keyboard's video downloads to one
 * AnimationListener for the animation picker UI. A caller builds it, calls init to register it as
 * audio, preview and keyboard listener and to start the network service, then starts and stops
 * recording with toggleRecord and starts processing with startJob and the recorded audio. Audio,
 * job and download callbacks update the public isRecording, isUploading and isDownloading flags.
 * They are passed on to the listener only while one is set. deinit clears the listener, cancels
 * any recording and destroys the keyboard controller.
 */
package com.galsalio.sdk.ui.keyboard.animationpicker;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.controller.AudioController;
import com.galsalio.sdk.controller.IJobController;
import com.galsalio.sdk.controller.JobController;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.BGStage;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.tracker.TrackingInfo;
import com.galsalio.sdk.ui.keyboard.KeyboardController;
import com.galsalio.sdk.utils.permissions.AppPermissions;
import com.galsalio.sdk.video.VideoDownloadState;

import java.util.List;

public class AnimationPickerController implements AudioController.AudioEventListener, IJobController.KeyboardListener, IJobController.PreviewCreatorListener, KeyboardController.VideoDownloadCallback {

    private static final String TAG = DefaultLogger.makeLogTag(AnimationPickerController.class);

    private Context mContext;
    /**
     * Set only by the Activity constructor; toggleRecord uses it to show the system permission
     * request, and without it asks the listener to handle permissions instead.
     */
    private Activity mActivity;

    public JobController jobController;
    public AudioController audioController;
    private NetworkBroadcastInterface mServiceConnection;
    private AnimationListener mAnimationListener;
    public KeyboardController mKeyboardController;

    /**
     * These flags are public and are read by KeyboardStoryListAdapter when it binds items, to
     * decide whether story tiles accept taps.
     */
    public boolean isRecording;
    public boolean isUploading;
    public boolean isDownloading;

    /**
     * Saved by onShareVideoLink and passed out with the next onFinalVideoLink; nothing clears it,
     * so a final link that arrives without a new share link carries the previous URL, or null
     * before any.
     */
    private String mVideoShareUrl;

    public AnimationPickerController(Context ctx) {
        mContext = ctx;
        jobController = new JobController();
        audioController = new AudioController();
        mServiceConnection = new NetworkBroadcastInterface(mContext);
        mKeyboardController = new KeyboardController(mContext, this);
    }

    /**
     * The application context is kept for the controllers, while the Activity itself is held for
     * runtime permission requests.
     */
    public AnimationPickerController(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        jobController = new JobController();
        audioController = new AudioController();
        mServiceConnection = new NetworkBroadcastInterface(mContext);
        mKeyboardController = new KeyboardController(mContext, this);
    }

    /**
     * Must run before toggleRecord or startJob: it gives the audio controller its configuration
     * and listener, starts the network service with the configuration's network settings, and only
     * then passes that service connection to the job controller.
     */
    public void init(){
        audioController.init(mContext, GalsalioContext.getInstance().getConfiguration());
        audioController.addListener(this);
        audioController.resetRecorderManager();

        mServiceConnection.startService(
                mContext, GalsalioContext.getInstance().getConfiguration().generateNetworkConfig());
        jobController.init(mContext, mServiceConnection);
        jobController.setPreviewListener(this);
        jobController.setKeyboardListener(this);
    }

    /**
     * The listener is cleared first, so callbacks fired while recording is cancelled below are not
     * passed on.
     */
    public void deinit(){
        mAnimationListener = null;
        audioController.cancelRecord();
        if(audioController != null){
            audioController.removeListener(this);
        }
        if (mKeyboardController != null) {
            mKeyboardController.destroy();
        }
    }

    public void setListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    // AUDIO CALLBACKS
    @Override
    public void onAudioEvent(AudioController audioController, AudioController.AudioEvent event) {

        if (event.type == AudioController.AudioEvent.EventType.PLAY_LOADING || event.type == AudioController.AudioEvent.EventType.PLAY_START
                || event.type == AudioController.AudioEvent.EventType.PLAY_STOP) {
            // playback events need no handling here
        }

        // When recording starts, the full recording length is reported as the seconds left, so the
        // UI has a countdown value before the first RECORD_SECONDS_LEFT event.
        if (event.type == AudioController.AudioEvent.EventType.RECORD_START) {
            isRecording = true;
            onRecordStart();
            onRecordSecondsLeft(audioController.getTotalRecordTimeSeconds());

        } else if (event.type == AudioController.AudioEvent.EventType.RECORD_STOP) {
            isRecording = false;
            onRecordStopped(event.recordedAudio);
            // onRecordStopped is sent for every stop and onRecordingDone only for a successful
            // one, so cancelled and failed recordings end with just the stop callback.
            if (event.success) {
                onRecordingDone(event.recordedAudio);

            } else if (!event.cancelledByUser) {

                // record failed
            }

        }

        if (event.type == AudioController.AudioEvent.EventType.RECORD_SECONDS_LEFT) {
            onRecordSecondsLeft(event.seconds);
        }

        if (event.type == AudioController.AudioEvent.EventType.AUDIO_LEVEL) {
            onAudioLevel(event.level);
        }
    }

    private void onRecordStart() {
        if(mAnimationListener != null){
            mAnimationListener.onRecordStart();
        }
    }

    private void onRecordSecondsLeft(int secondsLeft) {
        if(mAnimationListener != null){
            mAnimationListener.onRecordSecondsLeft(secondsLeft);
        }
    }

    private void onRecordStopped(AudioData audio) {
        if(mAnimationListener != null){
            mAnimationListener.onRecordStopped(audio);
        }
    }

    private void onRecordingDone(AudioData audio){
        if(mAnimationListener != null){
            mAnimationListener.onRecordingDone(audio);
        }
    }

    /**
     * Level updates are dropped unless the audio controller still reports a recording in progress,
     * so level events that arrive after a stop do not reach the UI.
     */
    public void onAudioLevel(double level) {
        if(mAnimationListener != null && audioController.isRecording()){
            mAnimationListener.onAudioLevel(level);
        }
    }

    @Override
    public void onPreviewCreated(String jobId){
        DefaultLogger.d(TAG, "onJobLinkPreview - jobId = " + jobId);
    }

    @Override
    public void onPreviewCreatorProgress(int progress, JobStateManager.JobStep step) {
        if(mAnimationListener != null){
            mAnimationListener.onProgress(progress);
        }
    }

    @Override
    public void onPreviewCreatorError(ErrorMessage error) {
        DefaultLogger.e(TAG, "preview creator error : " + error.debuggingText);
        if(mAnimationListener != null){
            mAnimationListener.onPreviewCreatorError(error);
        }
    }

    @Override
    public void onFinalVideoLink(String videoId) {
        isUploading = false;
        isRecording = false;
        if(mAnimationListener != null){
            mAnimationListener.onFinalVideoLink(videoId, mVideoShareUrl);
        }
    }

    @Override
    public void onShareVideoLink(String linkUrl) {
        mVideoShareUrl = linkUrl;
    }

    /**
     * A job error also aborts any recording in progress before the listener is told.
     */
    @Override
    public void onJobError(NetworkError errorType) {
        audioController.cancelRecord();
        if(mAnimationListener != null){
            mAnimationListener.onJobError(errorType);
        }
    }

    /**
     * If any permission is denied, nothing is recorded: a controller built with an Activity shows
     * the system request, otherwise the listener must handle it, and the user has to tap again
     * after granting. If permissions are granted, the shared job in GalsalioContext is created
     * when absent and set to the story and bundle, and the story's first stage becomes the
     * background unless the user picked one. The call then toggles: calling again while recording
     * stops the recording, which produces RECORD_STOP and, on success, onRecordingDone.
     */
    public void toggleRecord(CharStory story) {
        String[] deniedPermissions = AppPermissions.getDeniedPermissions(mContext);
        if (deniedPermissions.length > 0) {
            if (mActivity != null) {
                ActivityCompat.requestPermissions(mActivity, deniedPermissions, AppPermissions.MULTIPLE_PERMISSIONS_REQUEST_CODE);
            } else if (mAnimationListener != null) {
                mAnimationListener.onPermissionsRequired();
            }
        } else {
            if (audioController == null || story == null) {
                return;
            }

            JobCreator job = GalsalioContext.getInstance().getJob();
            if (job == null) {
                job = new JobCreator();
                GalsalioContext.getInstance().setJob(job);
            }

            job.setStoryId(story.getId());
            job.setBundleId(story.getBundleId());

            if (!job.hasUserBackground()) {
                List<BGStage> stages = story.getStages();
                if (stages != null && !stages.isEmpty()) {
                    job.setBackground(stages.get(0));
                }
            }

            if (audioController.isRecording()) {
                audioController.stopRecord();
            } else {
                audioController.record();
                // The tracking view is sent only when a recording starts, not when one stops.
                GalsalioContext.tracker().sendView(TrackingInfo.Screen.MESSAGE_RECORD.name());
            }
        }
    }

    /**
     * Resets all three busy flags, so the adapter enables story taps again once items are rebound.
     */
    public void cancelJob() {
        jobController.cancelProcessing();
        isUploading = false;
        isRecording = false;
        isDownloading = false;
    }

    /**
     * Expects toggleRecord to have already placed a job in GalsalioContext. The audio is attached
     * before the asset check, so it stays on the job even when processing is skipped.
     */
    public void startJob(AudioData audio) {
        JobCreator job = GalsalioContext.getInstance().getJob();
        job.setAudio(audio);

        if (!job.hasAssetsNeededToCreateVideo()) {
            DefaultLogger.e(TAG, "createPreview - job is mising assets");
            return;
        }

        // If a preview already exists for this job, processing is skipped and isUploading keeps
        // its value.
        if (!jobController.isPreviewGeneratedForJob(job)) {
            isUploading = true;
            DefaultLogger.d(TAG, "startJob :: sending to JobController");
            // starting job process
            jobController.process(job);
        }
    }

    /**
     * Only DOWNLOADING is acted on: it marks the download as busy and resets the listener's
     * progress to 0. Only setDownloadComplete and cancelJob clear isDownloading.
     */
    @Override
    public void setDownloadState(VideoDownloadState.Status downloadStatus) {
        if (downloadStatus == VideoDownloadState.Status.DOWNLOADING) {
            isDownloading = true;
            if(mAnimationListener != null){
                mAnimationListener.onProgress(0);
            }
        }
    }

    @Override
    public void setDownloadProgress(int progress) {
        if(mAnimationListener != null){
            mAnimationListener.onProgress(progress);
        }
    }

    @Override
    public void setDownloadComplete(VideoData videoDataToShare, String source, ShareApp shareApp) {
        isDownloading = false;
        if(mAnimationListener != null){
            mAnimationListener.onDownloadComplete(videoDataToShare, shareApp);
        }
    }

    @Override
    public void onDownloadError(String vId, ErrorMessage errorMessage) {
        if(mAnimationListener != null){
            mAnimationListener.onDownloadError(vId, errorMessage);
        }
    }

    /**
     * Receives every UI-facing event of this controller; all calls come from the callbacks above,
     * and none is made while no listener is set.
     */
    public interface AnimationListener {
        void onRecordStart();
        void onRecordSecondsLeft(int secondsLeft);
        void onRecordStopped(AudioData audio);
        void onRecordingDone(AudioData audio);
        void onProgress(int progress);
        void onAudioLevel(double level);
        void onJobError(NetworkError errorType);
        void onPreviewCreatorError(ErrorMessage errorMessage);
        void onPermissionsRequired();
        void onFinalVideoLink(String jobId, String shareUrl);
        void onDownloadComplete(VideoData videoData, ShareApp shareApp);
        void onDownloadError(String vId, ErrorMessage errorMessage);
    }
}
