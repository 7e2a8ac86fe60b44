/*
 * Drives one server-side video job at a time. process saves the job, starts a 90-second timeout
 * and asks the network service to run it, and the network events that come back become progress,
 * preview-created and error callbacks for one preview listener, plus link and error callbacks for
 * an optional keyboard listener. Job status is read from the shared JobManager current state, not
 * kept here. Calls to process or stopProcessing made before init, or after destroy, are stored as
 * one pending runnable that init runs once a network is present.
 */
package com.galsalio.sdk.controller;

import android.content.Context;

import com.galsalio.sdk.content.JobManager;
import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.job.JobCreatorData;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.util.DelayedCall;
import com.galsalio.sdk.service.INetworkServiceInterface;
import com.galsalio.sdk.share.ShareApp;

public class JobController implements IJobController, INetworkEventListener {
    private static final String TAG = "Galsalio.JobController";

    // Amount of time to wait for a job to respond before timing out
    private static final int JOB_TIMEOUT_SECONDS = 90;

    private INetworkServiceInterface network;
    private PreviewCreatorListener listener;
    private KeyboardListener keyboardListener;
    private Context context;
    /**
     * Calls onProcessTimeout after JOB_TIMEOUT_SECONDS * 1000 = 90000 ms; it is started by process
     * and cancelled by stopProcessing, notifyPreviewCreated and destroy.
     */
    private DelayedCall timeout;
    /**
     * Set when a run is stopped or fails, so isGeneratingPreview reports false whatever the job
     * state says.
     */
    private boolean isCancelled = false;
    /**
     * Holds only one pending action: calling process and then stopProcessing before init leaves
     * only the stop to run.
     */
    private Runnable runOnInit;

    public JobController() {
        timeout = new DelayedCall(new Runnable() {

            @Override
            public void run() {
                onProcessTimeout();
            }
        }, JOB_TIMEOUT_SECONDS * 1000);
    }

    /**
     * Initialize the controller with context and network.
     * 
     * @param context
     *            Context for the network and local storage.
     * @param network
     *            Connection to GalsalioCenter.
     */
    public void init(Context context, INetworkServiceInterface network) {
        this.context = context;
        this.network = network;

        DefaultLogger.d(TAG, "init");

        // The listener is added before the pending action runs, so a deferred process already has
        // the network and receives its events.
        network.addListener(this);
        if (runOnInit != null) {
            runOnInit.run();
            runOnInit = null;
        }
    }

    /**
     * Start processing the given job. If the network is not yet available,
     * processing is deferred until init.
     * 
     * @param job
     *            Job data to process.
     */
    public void process(final JobCreatorData job) {

        DefaultLogger.i(TAG, "process");

        // An invalid job is only logged; no error reaches the listener and the timer is not
        // started.
        if (job == null || !job.hasAssetsNeededToCreateVideo()) {
            DefaultLogger.e(TAG, "Job is missing assets needed to create preview");
            return;
        }

        if (network == null) {
            runOnInit = new Runnable() {

                @Override
                public void run() {
                    process(job);
                }
            };
        }
        else {
            // A job that is already running is only logged; it is still cancelled and started
            // again below.
            if (isCurrentJob(job)) {
                DefaultLogger.i(TAG, "Job already in progress");
            }

            DefaultLogger.d(TAG, "starting processing");
            // Cancels the previous network job and timer and sets isCancelled; the next line
            // clears the flag so the new run counts as generating.
            stopProcessing();
            isCancelled = false;

            timeout.startTimer();

            // The job is stored synchronously before the request, and processJob itself receives
            // only an empty string and a flag.
            VideoDatabaseHelper.saveJobDataSync(context, job);

            // The flag passed to processJob is false when the Facebook Messenger share flow is in
            // use.
            boolean usingMessanger = GalsalioContext.getInstance().getReferralTracker()
                    .isUsingShareFlow(ShareApp.FACEBOOK_MESSENGER);
            network.processJob("", !usingMessanger);
        }

    }

    /**
     * Returns whether the current job state has reached the preview.
     */
    protected boolean isPreviewGenerated() {
        JobStateManager currentJobState = JobManager.getCurrentJobState();
        if (currentJobState == null) {
            return false;
        }
        return currentJobState.onPreview;
    }

    protected boolean isCurrentJob(JobCreatorData job) {
        JobStateManager currentJobState = JobManager.getCurrentJobState();
        if (currentJobState == null || job == null || currentJobState.getRequest() == null) {
            return false;
        }

        return job.equalsRequest(currentJobState.getRequest());

    }

    /**
     * Is preview generated and also preview is for provided job object
     */
    public boolean isPreviewGeneratedForJob(JobCreatorData job) {
        JobStateManager currentJobState = JobManager.getCurrentJobState();
        if (currentJobState == null) {
            return false;
        }
        // Needs both onPreview and requestFinish, and the current request must match this job.
        return currentJobState.onPreview && currentJobState.requestFinish
                && isCurrentJob(job);
    }

    public String getCurrentJobId() {
        JobStateManager currentJobState = JobManager.getCurrentJobState();
        if (currentJobState == null) {
            return null;
        }
        return currentJobState.jobId;
    }

    public boolean isGeneratingPreview() {
        boolean generating = false;
        // A stopped or failed run reports false even if the shared state still shows the job as
        // being created.
        if (!isCancelled) {
            JobStateManager currentJobState = JobManager.getCurrentJobState();
            generating = currentJobState != null && !currentJobState.cancel
                    && !currentJobState.onError && currentJobState.create
                    && !currentJobState.onPreview;
        }

        return generating;
    }

    /**
     * Cancel the creator process because it has timed out.
     */
    private void onProcessTimeout() {

        DefaultLogger.d(TAG, "onProcessTimeout - network?=" + (network != null));
        // Stops first, then reports UPLOAD_TIMEOUT; notifyError sets isCancelled again.
        stopProcessing();
        notifyError(ErrorMessage.UPLOAD_TIMEOUT);
    }

    private void stopProcessing() {
        DefaultLogger.d(TAG, "stopProcessing - network?=" + (network != null));

        if (network == null) {
            // Before init, the stop is deferred and replaces any pending process, so that job is
            // never started.
            runOnInit = new Runnable() {

                @Override
                public void run() {
                    stopProcessing();
                }
            };
        }
        else {
            network.cancelJob();
            if (timeout != null) {
                timeout.cancel();
            }
            isCancelled = true;
        }
    }

    @Override
    public void cancelProcessing() {
        DefaultLogger.d(TAG, "cancelProcessing");
        stopProcessing();
    }

    @Override
    public void destroy() {
        DefaultLogger.d(TAG, "destroy");
        // After destroy, later process or stop calls are deferred until init is called again, and
        // the running job's timeout no longer fires.
        timeout.cancel();
        if (network != null) {
            network.removeListener(this);
            network = null;
        }
        listener = null;
        context = null;
    }

    @Override
    public void onNetworkEvent(NetworkEvent.EventType type, NetworkEvent event) {

        // Separate ifs, each matching one type; ON_JOB_FINISHED goes through onJobCreated, so it
        // only reports progress, and types not listed are ignored.
        if (type == NetworkEvent.EventType.ON_JOB_CREATED) {
            onJobCreated(event.jobId);
        }

        if (type == NetworkEvent.EventType.ON_IMAGE_UPLOADED) {
            onImageUploaded();
        }

        if (type == NetworkEvent.EventType.ON_AUDIO_UPLOADED) {
            onAudioUploaded();
        }

        if (type == NetworkEvent.EventType.ON_JOB_LINK_PREVIEW) {
            onJobLinkPreview(event.jobId, event.videoUrl);
        }

        if (type == NetworkEvent.EventType.ON_JOB_FINISHED) {
            onJobCreated(event.jobId);
        }

        if (type == NetworkEvent.EventType.ON_ERROR) {
            onJobError(event.error);
        }

        if (type == NetworkEvent.EventType.ON_JOB_LINK_SHARE) {
            onJobShareLink(event.linkUrl);
        }

        if (type == NetworkEvent.EventType.ON_JOB_LINK_FINAL) {
            onJobFinalLink(event.jobId);
        }
    }

    public void onJobCreated(String id) {
        // Job creation and the two upload events only push progress read from the shared job
        // state.
        notifyProgress();
    }

    public void onImageUploaded() {
        notifyProgress();
    }

    public void onAudioUploaded() {
        notifyProgress();
    }

    public void onJobLinkPreview(String jobId, String videoUrl) {
        DefaultLogger.i(TAG, "onJobLinkPreview - previewgen=" + isPreviewGenerated());

        // A preview event without a URL is treated as a failure: processing is stopped, then the
        // listener gets JOB_INVALID_PREVIEW_LINK.
        if (videoUrl == null) {
            DefaultLogger.e(TAG, "onJobLinkPreview missing link");
            stopProcessing();
            notifyError(ErrorMessage.JOB_INVALID_PREVIEW_LINK
                    .setDebugText("Missing link in job"));
        }
        else {
            notifyPreviewCreated(jobId);
        }
    }

    public void onJobError(NetworkError error) {
        DefaultLogger.d(TAG, "onJobError - " + error.code);
        // Unlike the missing-link case, the error is reported before processing is stopped, and
        // the keyboard listener hears about it last.
        notifyError(new ErrorMessage(error));
        stopProcessing();

        if (keyboardListener != null) {
            keyboardListener.onJobError(error);
        }
    }

    private void onJobFinalLink(String jobId) {
        if (keyboardListener != null) {
            keyboardListener.onFinalVideoLink(jobId);
        }
    }

    private void onJobShareLink(String linkUrl) {
        if (keyboardListener != null) {
            keyboardListener.onShareVideoLink(linkUrl);
        }
    }

    /** Functions to manage listeners */

    public void setPreviewListener(PreviewCreatorListener listener) {
        this.listener = listener;
    }

    public void removePreviewListener(PreviewCreatorListener listener) {
        // Removal clears only the same instance, so removing a stale listener cannot drop a newer
        // one.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    private void notifyPreviewCreated(String jobId) {
        // A created preview ends the timeout, but the network job itself is not cancelled.
        timeout.cancel();
        if (listener != null) {
            listener.onPreviewCreated(jobId);
        }
    }

    private void notifyProgress() {
        JobStateManager jobState = JobManager.getCurrentJobState();
        if (jobState == null) {
            return;
        }
        // getPercentDone is scaled by 100 and rounded; for example, 0.456 becomes 45.6 and is
        // reported as 46.
        int progress = Math.round(jobState.getPercentDone() * 100);

        if (listener != null) {
            listener.onPreviewCreatorProgress(progress, jobState.getStepToDisplay());
        }
    }

    private void notifyError(ErrorMessage error) {
        // Marks the run as no longer generating before the listener hears about the error.
        isCancelled = true;
        if (listener != null) {
            listener.onPreviewCreatorError(error);
        }
    }
}
