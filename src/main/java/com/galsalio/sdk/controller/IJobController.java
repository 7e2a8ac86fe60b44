/*
 * Declares how a job controller is cancelled and released, plus the two listener types that carry
 * job results. KeyboardListener receives the finished video id, a share link and network errors.
 * PreviewCreatorListener receives progress with the current JobStep, the preview's job id and
 * errors as ErrorMessage.
 */
package com.galsalio.sdk.controller;

import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.network.event.NetworkError;

/**
 * Runs a video job on the server and reports it to its listeners.
 */
public interface IJobController {
    void cancelProcessing();
    void destroy();

    /** The links of the finished job, and its errors, as the keyboard needs them. */
    public interface KeyboardListener {
        void onFinalVideoLink(String videoId);
        void onJobError(NetworkError error);
        void onShareVideoLink(String linkUrl);
    }

    /** Progress of the job up to its preview, and its errors. */
    public interface PreviewCreatorListener {
        void onPreviewCreated(String jobId);
        void onPreviewCreatorError(ErrorMessage error);
        void onPreviewCreatorProgress(int progress, JobStateManager.JobStep step);
    }
}
