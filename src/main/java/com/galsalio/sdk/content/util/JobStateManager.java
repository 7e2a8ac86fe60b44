package com.galsalio.sdk.content.util;

import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.job.IJobRequestData;
import com.galsalio.sdk.models.job.JobCreatorData;

public class JobStateManager {
    public static final String TAG = DefaultLogger.makeLogTag(JobStateManager.class);
    
    public enum JobStep {none, create, bg, audio, process, done, error, }

	// possible actions that we may still do
	public boolean create;
	public boolean onCreated;
	public boolean uploadBg;
	public boolean bgUploaded;
	public boolean uploadAudio;
	public boolean audioUploaded;
	public boolean process;
	public boolean onPreview;
	public boolean onHDVerified;
	public boolean finish;
	public boolean onFinished;

	public boolean cancel;
	public boolean onError;

	/**
	 * Not part of serialize(), so an instance restored from a saved string always starts with this
	 * false.
	 */
	public boolean requestFinish; 

	// post job id in particular
	public String jobId;

	// store data related to the job
	private JobCreatorData job;

	public JobStateManager() {}
	/**
	 * Only the flags are restored; jobId and the job data stay null until set again.
	 */
	public JobStateManager(String savedString) {
		deserialize(savedString);
	}

	/** Reset this to match the initial state (when newly constructed). */
	public void reset() {
		// Job data given to setJobData() is not cleared here.
		create = false;
		onCreated = false;
		uploadBg = false;
		bgUploaded = false;
		uploadAudio = false;
		audioUploaded = false;
		process = false;
		onPreview = false;
		onHDVerified = false;
		finish = false;
		onFinished = false;
		cancel = false;
		onError = false;
		requestFinish = false;

		jobId = null;
	}

	public boolean idMatches(String jid) {
		// A null on either side never matches, even when both are null.
		if (jobId != null && jid != null) {
			return jobId.equals(jid);
		}
		return false;
	}

	/**
     * <b>Don't rely on this too much</b>. The intended usage is:
     * 
     * Use this to determine what to show to the user when Galsalio is active. Ie:
     * what is Galsalio doing
     * in the background. Call this to figure out what screen to show right now
     * in the UI.
     * 
     * @return the current step that we're in.
     */
    public JobStep curStep() {
        // A step counts as current only while its request flag is set and its completion flag is
        // not.
        if (isFinished() || !isStarted()) {
            return JobStep.none;
        }

        if (create && !onCreated) {
            return JobStep.create;
        }

        if (uploadBg && !bgUploaded) {
            return JobStep.bg;
        }

        if (uploadAudio && !audioUploaded) {
            return JobStep.audio;
        }

        // Processing lasts until onFinished, not until the preview arrives.
        if (process && !onFinished) {
            return JobStep.process;
        }
        
        return JobStep.none;

    }

    /** Returns true if this job has a background. */
    private boolean hasBg() {
    	return (getRequest() != null && getRequest().getBackgroundFileToUpload() != null);
	}

    private boolean hasAudio() {
    	return (getRequest() != null && getRequest().getAudioFileToUpload() != null);
	}

    /**
     * @return next step that we will go to
     */
    public JobStep nextStep() {

        if (isFinished()) {
            return JobStep.none;
        }

        // create, bg, audio, process
        if (curStep() != JobStep.none) {
            // A new step is proposed only when nothing is in flight.
            return JobStep.none;
        }

        // if nothing has started working, we should start with create
        if (!create) {
            return JobStep.create;
        }

        // Background and audio steps are offered only when the request actually has a file to
        // upload.
        if (hasBg() && !uploadBg) {
            return JobStep.bg;
        }

        if (hasAudio() && !uploadAudio) {
            return JobStep.audio;
        }

        if (!process) {
            return JobStep.process;
        }
        
        return JobStep.none;

    }

    public JobStep getStepToDisplay() {
    	
    	if (onError) {
    		return JobStep.error;
    	}
    	
    	if (onFinished) {
    		return JobStep.done;
    	}
    	
    	if (cancel) {
    		return JobStep.none;
    	}

    	
    	// check step we're currently processing
    	if (process) {
			return JobStep.process;
		}
		
    	// When both uploads were requested, bg is shown until it is uploaded, then audio, even if
    	// audio has already completed.
    	if (uploadAudio && uploadBg) {
			if (!bgUploaded) {
				return JobStep.bg;
			}
			return JobStep.audio;
    	} else if (uploadAudio) {
			return JobStep.audio;
		} else if (uploadBg) {
			return JobStep.bg;
		} else if (create) {
			return JobStep.create;
		}
		
		return JobStep.none;
	}

    /**
     * Returns the (approx) percent of the job that we're done with. Used for the progress bar.
     */
    public float getPercentDone() {
        // Float numerator keeps the division fractional. For example, with bg and audio the
        // denominator is 5; once created and bg uploaded, 2/5 gives 0.4.
        float nmr = 0;

        if (onError || cancel) {
            return 0;
        }

        int denom = 3; // create, preview, finish
        if (onCreated) {
            nmr += 1;
        }
        if (onPreview) {
            nmr += 1;
        }
        if (onFinished) {
            nmr += 1;
        }

        if (hasBg()) {
            denom += 1; //bg
        }
        
        if (bgUploaded) {
            nmr += 1;
        }

        if (hasAudio()) {
            denom += 1; //audio
        }
        
        if (audioUploaded) {
            nmr += 1;
        }

        return (nmr / denom);
    }

	public boolean isStarted() {
		return create;
	}

	public boolean isFinished() {
		// && binds tighter than ||, so onFinished alone does not finish the job until the HD
		// version is verified.
		return (onError || cancel || onFinished && onHDVerified);
	}

	public boolean isFinishedSuccessfully() {
	    return onFinished && onHDVerified;
	}
	
	/**
     * Returns true if we're in a job that hasn't failed or been cancelled
     * and whose HD version isn't verified yet.
     */
	public boolean isWaitingForHD() {
		return isStarted() && !isFinished() && !onHDVerified;
	}

	/**
     * Setup the data model that we're currently working with.
     * 
     * @param jobData
     *            the data that we're working with.
     */
    public void setJobData(JobCreatorData jobData) {
	    job = jobData;
    }

	/** Used to pass data to the server when creating a new job.*/
    public JobCreatorData getJobData() {
	    return job;
    }

    /** 
     * Used to pass data to the server when creating a new job.
     * */
    public IJobRequestData getRequest() {
    	return job;
    }

// OVERRIDES AND HELPERS

	/**
     * @return true if a job has started and isn't finished yet.
     */
    public boolean isInTheMiddleOfAJob() {
        return isStarted() && !isFinished();
    }
	
	public String serialize() {
		// Flag order fixes the saved format and must match the indices in deserialize(). Thirteen
		// characters, each '1' or '0'.
		boolean[] flags = new boolean[] { create, onCreated, uploadBg, bgUploaded,
				uploadAudio, audioUploaded, process, onPreview, onHDVerified,
				finish, onFinished, cancel, onError };
		StringBuilder sb = new StringBuilder(flags.length);
		for (int i=0; i<flags.length; i++) {
			sb.append(flags[i] ? '1' : '0');
		}
		return sb.toString();
	}
	
	public void deserialize(String value) {
		boolean[] flags = new boolean[13];
		// A shorter string leaves the remaining flags false, extra characters are ignored, and any
		// character other than '0' reads as true. A null value throws NullPointerException.
		for (int i=0; i<flags.length && i<value.length(); i++) {
			flags[i] = value.charAt(i)!='0';
		}
		create = flags[0];
		onCreated = flags[1];
		uploadBg = flags[2];
		bgUploaded = flags[3];
		uploadAudio = flags[4];
		audioUploaded = flags[5];
		process = flags[6];
		onPreview = flags[7];
		onHDVerified = flags[8];
		finish = flags[9];
		onFinished = flags[10];
		cancel = flags[11];
		onError = flags[12];
	}
	
	@Override
	public String toString() {
		// Both steps read the request data through hasBg() and hasAudio().
		return "[cur=" + curStep().name() + " next=" + nextStep().name() + "]";
	}
}
