/*
 * Callbacks that persist a job's server response, keyed by job id. newVideo receives the job's
 * request data, and the other methods carry later results for the same id: preview, webpage and
 * final urls, render parameters and state.
 */
package com.galsalio.sdk.models.job;

import com.galsalio.sdk.content.util.JobStateManager;

/**
 * Save the response of job creation.
 * 
 * 
 */
public interface IJobResponseSaver {
	void newVideo(String jobId, JobCreatorData uploadJob);

	void setPreviewVideoUrl(String jobId, String url);

	void setWebpageUrl(String jobId, String url);

	void setFinalVideoUrl(String jobId, String videoUrl, String thumbnailUrl, String restApiURL);

	void setRenderParams(String jobId, String partnerVideoUrl, String partnerWebgUrl, String extra);

	void updateState(String jobId, JobStateManager stateManager);
}
