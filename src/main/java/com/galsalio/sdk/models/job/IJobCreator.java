/*
 * Contract for assembling a video job. Setters take the chosen bundle, story, background, audio
 * and voice effect, and getters and has-checks read them back. clearJob resets the four assets
 * together.
 */
package com.galsalio.sdk.models.job;

import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.IVideoBackground;

public interface IJobCreator {

	void setBundle(CharBundle bundle);

	void setStory(CharStory story);

	void setBackground(IVideoBackground background);

	void setAudio(AudioData audio);

	/**
	 * 
	 * @param type
	 *            can be null
	 */
	void setAudioFX(EffectType type, float level);

	void clearJob();

	void removeFX();

	void setFxLevel(float fxLevel);

	CharBundle getBundle();

	CharStory getStory();

	IVideoBackground getBackground();

	AudioData getAudio();

	boolean hasUserBackground();

	boolean hasBackground();

	boolean hasAudio();

	boolean hasStory();

	float getFxLevel();

	EffectType getFxType();

}
