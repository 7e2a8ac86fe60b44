/*
 * Drives a server-side job through its create, background upload, audio upload and process steps,
 * one step at a time. Progress is tracked in one static JobStateManager that every instance
 * shares. startJob loads the job data from the database. processJobQueue then asks that state for
 * the next step, marks it started, sends the matching server request and saves the state. Server
 * events arriving through onNetworkEvent mark steps done for the matching job id and call
 * processJobQueue again, so each reply triggers the next request. Connectivity events resume or
 * restart an interrupted job.
 */
package com.galsalio.sdk.content;

import android.content.Context;

import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.job.IJobRequestData;
import com.galsalio.sdk.models.job.IJobResponseSaver;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.models.job.JobResponseSaver;
import com.galsalio.sdk.network.ServerInterface;
import com.galsalio.sdk.network.ServerInterfaceImpl;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.event.NetworkEvent.EventType;

public class JobManager implements IJobManager, INetworkEventListener {
	public static final String TAG = DefaultLogger.makeLogTag(JobManager.class);

	/**
	 * Static, so job progress is shared by all JobManager instances and exposed through
	 * getCurrentJobState.
	 */
	private static JobStateManager JOB_STATE = new JobStateManager();

	private boolean mAutoRecoverSocket = false;
	private IJobResponseSaver mJobSaver;
	private ServerInterface mServer;
	private static final boolean CONTINUE_JOB_ENABLED = false;

	public JobManager(Context context, ServerInterface server) {
		DefaultLogger.i(TAG, "JobCreator constructor called");
		mServer = server;
		mJobSaver = new JobResponseSaver(context);
	}

	/**
	 * Once mServer is null, processJobQueue logs a warning and returns without sending any
	 * request.
	 */
	public void destroy() {
		mServer = null;
	}

	@Override
	public void startJob(final Context context, final String jobId, final boolean createWithWatermark) {
		DefaultLogger.i(TAG, "startJob");
		if (!JOB_STATE.isFinished()) {
			// TODO: show dialog to abort?
		}
		// The state is cleared before the database load, so the previous job's progress is gone by
		// the time the callback stores the new job.
		JOB_STATE.reset();

		// Load job from the DB and start
		VideoDatabaseHelper.getJobData(context, new VideoDatabaseHelper.IJobLoadCallback() {
			@Override
			public void onJob(JobCreator job) {
				// Applies the watermark choice to the loaded job before it becomes the current job
				// data, then starts its first step.
				job.createWithWatermark = createWithWatermark;
				JOB_STATE.setJobData(job);
				processJobQueue();
			}
		});
	}

	public static JobStateManager getCurrentJobState() {
		return JOB_STATE;
	}

	@Override
	public void finishJob() {
		DefaultLogger.i(TAG, "finishJob");
		// The finish request reaches the server only during the process step. requestFinish is set
		// either way.
		if (JOB_STATE.curStep() == JobStateManager.JobStep.process) {
			JOB_STATE.finish = true;
			mServer.finishJob(JOB_STATE.jobId);
		} else {
			DefaultLogger.w(TAG, "Job cannot be finished");
		}
		JOB_STATE.requestFinish = true;
	}

	@Override
	public void cancelJob() {
		DefaultLogger.i(TAG, "cancelJob");
		boolean canBeCancelled;
		// The cancel request goes to the server only in the process step while the server is
		// READY. Otherwise the local state is reset and merely flagged as cancelled.
		canBeCancelled = JOB_STATE.curStep() == JobStateManager.JobStep.process
				&& mServer.getServerState() == ServerInterfaceImpl.ServerState.READY;
		if (canBeCancelled) {
			JOB_STATE.cancel = true;
			mServer.cancelJob(JOB_STATE.jobId);
		} else {
			JOB_STATE.reset();
			JOB_STATE.cancel = true;
		}
	}

	protected void recoverJob() {
		DefaultLogger.i(TAG, "recoverJob");

		if (JOB_STATE.curStep() == JobStateManager.JobStep.process) {
			// continuing a job in the process step is not enabled
		}

		// A successfully finished job keeps its state. Any other state is reset before the queue
		// is polled again.
		if (!JOB_STATE.isFinishedSuccessfully())
			JOB_STATE.reset();
		processJobQueue();
	}

	/**
	 * Execute the next queued request from the current job.
	 */
	private synchronized void processJobQueue() {
		if (mServer == null) {
			DefaultLogger.w(TAG, "processJobQueue - mServer is null!");
			return;
		}
		DefaultLogger.i(TAG, "processJobQueue state=" + JOB_STATE + " mServer state=" + mServer.getServerState());
		// No request is sent while the internet is lost. onInternetRecovered calls this method
		// again.
		if (mServer.getServerState() == ServerInterfaceImpl.ServerState.INTERNET_LOST) {
			DefaultLogger.i(TAG, "server is disconnected - wait until connected before calling");
			return;
		}

		// Each branch sets its step's started flag before sending the request. The none case
		// returns early, so the state is saved only after a step was actually sent.
		JobStateManager.JobStep nextStep = JOB_STATE.nextStep();
		IJobRequestData request = JOB_STATE.getRequest();
		// The id is read before sending. For the create step the server's id arrives later,
		// through onJobCreated.
		String curJobId = JOB_STATE.jobId;

		if (nextStep == JobStateManager.JobStep.none) {
			return;
		} else if (nextStep == JobStateManager.JobStep.create) {
			JOB_STATE.create = true;
			mServer.createJob(request.getJson());
		} else if (nextStep == JobStateManager.JobStep.bg) {
			JOB_STATE.uploadBg = true;
			mServer.uploadImage(curJobId, request.getBackgroundFileToUpload());
		} else if (nextStep == JobStateManager.JobStep.audio) {
			JOB_STATE.uploadAudio = true;
			mServer.uploadAudio(curJobId, request.getAudioFileToUpload());
		} else if (nextStep == JobStateManager.JobStep.process) {
			JOB_STATE.process = true;
			mServer.processJob(curJobId);
		}

		// Save the state once a step has been started
		mJobSaver.updateState(curJobId, JOB_STATE);
	}

	//
	// When a server notification event is received from the interface
	//
	@Override
	public void onNetworkEvent(EventType type, NetworkEvent event) {
		DefaultLogger.d(TAG, "onNetworkEvent " + type + " state=" + JOB_STATE);
		if (JOB_STATE == null || mJobSaver == null)
			return;

		String jobId = event.jobId;
		// A job event without a job id returns here; the connectivity and socket events carry none.
		if (jobId == null && type != EventType.ON_INTERNET_CONNECTED && type != EventType.ON_INTERNET_LOST
				&& type != EventType.ON_SOCKET_DISCONNECTED) {
			return;
		}

		// The event types are distinct, so exactly one of these separate checks matches a given
		// event.
		if (type == EventType.ON_JOB_CREATED) {
			onJobCreated(jobId);
		}
		if (type == EventType.ON_IMAGE_UPLOADED) {
			onImageUploaded(jobId);
		}
		if (type == EventType.ON_AUDIO_UPLOADED) {
			onAudioUploaded(jobId);
		}
		if (type == EventType.ON_JOB_LINK_PREVIEW) {
			// The preview flag is set only for the current job, but the URL is saved for any job
			// id. Results for other jobs are therefore still stored.
			if (JOB_STATE.idMatches(jobId))
				JOB_STATE.onPreview = true;
			mJobSaver.setPreviewVideoUrl(jobId, event.videoUrl);
		}
		if (type == EventType.ON_JOB_LINK_SHARE) {
			// setWebpage
			mJobSaver.setWebpageUrl(jobId, event.linkUrl);
		}
		if (type == EventType.ON_JOB_LINK_FINAL) {
			if (JOB_STATE.idMatches(jobId))
				JOB_STATE.onHDVerified = true;
			mJobSaver.setFinalVideoUrl(jobId, event.videoUrl, event.thumbUrl, event.linkUrl);
		}
		if (type == EventType.ON_JOB_RENDERED) {
			mJobSaver.setRenderParams(jobId, event.videoUrl, event.linkUrl, event.viberParams);
		}
		if (type == EventType.ON_JOB_CANCELLED) {
			onJobCanceled(jobId);
		}
		if (type == EventType.ON_JOB_FINISHED) {
			onJobFinished(jobId);
		}

		if (type == EventType.ON_INTERNET_CONNECTED) {
			onInternetRecovered();
		}
		if (type == EventType.ON_INTERNET_LOST) {
			onInternetLost();
		}
		if (type == EventType.ON_SOCKET_DISCONNECTED) {
			onSocketDisconnected();
		}
		if (type == EventType.ON_ERROR) {
			onJobError(event.jobId, event.error);
		}

		// Save the current job's state on any event
		mJobSaver.updateState(JOB_STATE.jobId, JOB_STATE);
	}

	//
	// MAIN COMPLETION CALLBACKS
	//

	public void onInternetRecovered() {
		DefaultLogger.i(TAG, "onConnectedToServer - "
				+ JOB_STATE.isInTheMiddleOfAJob() + " - " + JOB_STATE.curStep().toString());
		// A reconnect in the middle of a job goes through recoverJob, which may reset unfinished
		// state. Otherwise the queue is simply polled.
		if (JOB_STATE.isInTheMiddleOfAJob()) {
			recoverJob();
		} else {
			processJobQueue();
		}
	}

	public void onInternetLost() {
		DefaultLogger.i(TAG, "onInternetLost");
	}

	public void onSocketDisconnected() {
		DefaultLogger.i(TAG, "onSocketDisconnected");
		// A socket drop triggers recovery only when mAutoRecoverSocket is true and a job is in
		// progress.
		if (mAutoRecoverSocket && JOB_STATE.isInTheMiddleOfAJob()) {
			recoverJob();
		}
	}

	public void onJobCreated(String jobId) {
		// No idMatches check here: the server's id is adopted as the current job id, and the job
		// data is saved under it before the next step is requested.
		JOB_STATE.jobId = jobId;
		JOB_STATE.onCreated = true;
		mJobSaver.newVideo(jobId, JOB_STATE.getJobData());
		processJobQueue();
	}

	public void onImageUploaded(String jobId) {
		// Upload events for any other job id are ignored and do not advance the queue.
		if (JOB_STATE.idMatches(jobId)) {
			JOB_STATE.bgUploaded = true;
			processJobQueue();
		}
	}

	public void onAudioUploaded(String jobId) {
		if (JOB_STATE.idMatches(jobId)) {
			JOB_STATE.audioUploaded = true;
			processJobQueue();
		}
	}

	public void onJobContinued() {
	}

	private void onJobFinished(String jobId) {
		DefaultLogger.i(TAG, "onJobFinished");
		// Only marks the current job finished; no further step is requested.
		if (JOB_STATE.idMatches(jobId))
			JOB_STATE.onFinished = true;
	}

	public void onJobCanceled(String jobId) {
		DefaultLogger.i(TAG, "onJobCanceled");
	}

	public void onJobError(String jobId, NetworkError error) {
		// Expects a non-null error, since its code and debugText are read for the log line. Only
		// the current job is flagged as failed.
		DefaultLogger.e(TAG, "onJobError code=" + error.code + " reason=" + error.debugText);
		if (JOB_STATE.idMatches(jobId)) {
			JOB_STATE.onError = true;
		}
	}

}
