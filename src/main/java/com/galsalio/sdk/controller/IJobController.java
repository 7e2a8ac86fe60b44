package com.galsalio.sdk.controller;

import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.network.event.NetworkError;

// SKELETON
public interface IJobController {
    void cancelProcessing();
    void destroy();

    public interface KeyboardListener {
        void onFinalVideoLink(String p0);
        void onJobError(NetworkError p0);
        void onShareVideoLink(String p0);
    }

    public interface PreviewCreatorListener {
        void onPreviewCreated(String p0);
        void onPreviewCreatorError(ErrorMessage p0);
        void onPreviewCreatorProgress(int p0, JobStateManager.JobStep p1);
    }
}
