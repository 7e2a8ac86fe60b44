package com.galsalio.sdk.models.job;

import org.json.JSONObject;

/**
 * Job creator data needed when creating a video job.
 * 
 * 
 */
public interface IJobRequestData {

	/**
	 * Get the full path to the audio file.
	 * 
	 * @return can be null
	 */
	String getAudioFileToUpload();

	/**
	 * Get the full path to the background file.
	 * 
	 * @return can be null
	 */
	String getBackgroundFileToUpload();

	JSONObject getJson();

	/**
	 * Requests match when both upload paths and the generated JSON are equal; a null other never
	 * matches.
	 */
	boolean equalsRequest(IJobRequestData other);
}
