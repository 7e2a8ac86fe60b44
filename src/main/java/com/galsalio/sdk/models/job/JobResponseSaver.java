/*
 * Writes job creation results into the local video database through VideoDatabaseHelper, keyed by
 * job id. newVideo inserts a record built from the job data, marked in progress with the current
 * time. The other calls update that record's columns, each passing null as the last argument.
 * setFinalVideoUrl writes the final and thumbnail urls together with the DONE state in one update.
 */
package com.galsalio.sdk.models.job;

import android.content.ContentValues;
import android.content.Context;

import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.db.util.ContentValuesBuilder;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;

public class JobResponseSaver implements IJobResponseSaver {

	public static final String TAG = DefaultLogger.makeLogTag(JobResponseSaver.class);

	/**
	 * Context handed to every database call.
	 */
	private Context mContext;

	public JobResponseSaver(Context context) {
		this.mContext = context;
	}

	@Override
	public void newVideo(String jobId, JobCreatorData jobCreatorData) {
		VideoData info = new VideoData(jobId, jobCreatorData);
		info.jobStatus = JobState.PROGRESS;
		info.setTimeCreated(System.currentTimeMillis());
		VideoDatabaseHelper.addVideo(mContext, info, null);
	}

	@Override
	public void setPreviewVideoUrl(String jobId, String url) {
		VideoDatabaseHelper.updateValue(mContext, jobId, "sdUrl", url, null);
	}

	@Override
	public void setWebpageUrl(String jobId, String url) {
		VideoDatabaseHelper.updateValue(mContext, jobId, "shareUrl", url, null);
	}

	@Override
	public void setFinalVideoUrl(String jobId, String videoUrl, String thumbnailUrl, String restApiURL) {
		ContentValues cv = new ContentValuesBuilder()
				.put("hdUrl", videoUrl)
				.put("thumbnail", thumbnailUrl)
				.put("restApiUrl", restApiURL)
				.put("state", JobState.DONE)
				.get();

		VideoDatabaseHelper.updateValues(mContext, jobId, cv, null);
	}

	@Override
	public void setRenderParams(String jobId, String partnerVideoUrl, String partnerWebgUrl, String extraParams) {
		VideoDatabaseHelper.updateValue(mContext, jobId, "extraData", extraParams, null);
	}

	@Override
	public void updateState(String jobId, JobStateManager stateManager) {
		// Finished takes precedence over error or cancel; when none is set, nothing is written and
		// the stored state stays.
		JobState state = null;
		if (stateManager.onFinished) {
			state = JobState.DONE;
		} else if (stateManager.onError || stateManager.cancel) {
			state = JobState.FAILED;
		}

		if (state != null) {
			VideoDatabaseHelper.updateValue(mContext, jobId, "state",
					state.name(), null);
		}
	}
}
