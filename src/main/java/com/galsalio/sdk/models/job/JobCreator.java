/*
 * Holds the live bundle, story, background and audio objects chosen for a video job and mirrors
 * each of them into the plain fields of JobCreatorData. Those fields let the same job be saved to
 * the db or turned into request JSON. The setters keep objects and fields in step. The reverse
 * path, setModel or cloneVideo, rebuilds the objects from stored ids and urls, looking bundle and
 * story up in a content model when one is given. Audio level arrays live in a side file, handled
 * by loadAudioLevels and saveAudioLevels.
 */
package com.galsalio.sdk.models.job;

import android.database.Cursor;

import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.BGStage;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ClonedBackground;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.models.IVideoBackground;
import com.galsalio.sdk.models.UserBackground;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.util.FileReader;

import java.io.File;

/**
 * Creator of job using string urls to assets.
 * 
 * 
 */
public class JobCreator extends JobCreatorData implements IJobCreator {

	public static final String TAG = DefaultLogger.makeLogTag(JobCreator.class);

	/**
	 * Live asset objects; the inherited fields hold their ids and urls, and the setters below keep
	 * both in step.
	 */
	private CharStory mStory;
	private IVideoBackground mBackground;
	private AudioData mAudio;
	private CharBundle mBundle;

	public JobCreator() {
		super();
	}

	/**
	 * Used to recreate job from a db cursor.
	 */
	public JobCreator(Cursor cursor) {
		super(cursor);
	}

	@Override
	public void setBundle(CharBundle bundle) {
		// Null zeroes the id so hasBundle() turns false; a bundle copies its id and tracking name
		// into the saved fields.
		mBundle = bundle;
		if (bundle == null) {
			mBundleId = 0;
		} else {
			mBundleId = bundle.getId();
			mBundleTrackingName = bundle.getNameForTracking();
		}
	}

	@Override
	public void setStory(CharStory story) {
		// A story also supplies the character image url and the featured flag, stored as 1 or 0;
		// null zeroes the id and drops the image url.
		mStory = story;
		if (story == null) {
			mStoryId = 0;
			mCharImageUrl = null;
		} else {
			mStoryId = story.getId();
			mStoryTrackingName = story.getNameForTracking();
			mCharImageUrl = story.characterImage;
			mStoryFeatured = story.isFeatured() ? 1 : 0;
		}
	}
	
	/**
	 * 
	 * @param story
	 * @param position - base 0, stored as position + 1
	 */
	public void setStory(CharStory story, int position) {
		setStory(story);
		// Stored one-based so the inherited default of -1 still means no position: position 0
		// becomes 1.
		mStoryPosition = position + 1;
	}

	/**
	 * Set filter id. Null if none.
	 */
	public void setFilter(String filterId) {
		this.mFilterId = filterId;
	}

	/**
	 * @return null if not added or no filter.
	 */
	@Override
	public String getFilter() {
		return mFilterId;
	}

	/**
	 * Set content creator source.
	 */
	public void setCreator(String creator) {
		this.mCreationSource = creator;
	}
	
	/**
	 * @return null if not set.
	 */
	public String getCreator() {
		return mCreationSource;
	}

	@Override
	public void setBackground(IVideoBackground background) {
		// Recorded as stage id, filename as url, and type; hasBackground() later depends only on
		// the url being non-null.
		mBackground = background;
		if (background == null) {
			mBackgroundId = 0;
			mBackgroundUrl = null;
			mBackgroundType = null;
		} else {
			mBackgroundId = background.getStageId();
			mBackgroundUrl = background.getFilename();
			mBackgroundType = background.getType();
		}
	}

	@Override
	public void setAudio(AudioData audio) {
		mAudio = audio;
		if (audio == null) {
			mAudioDurationSeconds = 0;
			mAudioFile = null;
			mAudioMetadataFile = null;
		} else {
			// Milliseconds to seconds, e.g. 2500 ms is stored as 2.5; makeAudio reverses this when
			// rebuilding.
			mAudioDurationSeconds = audio.durationMillis * 0.001f;
			mAudioFile = audio.filename;
			// Any audio set through this method is treated as a recording.
			mAudioType = AudioType.RECORD;
		}
	}

	@Override
	public void setAudioFX(EffectType type, float level) {
		mFxType = type;
		mFxPitch = level;
	}
	
	@Override
	public void setFxLevel(float level) {
		mFxPitch = level;
	}

	@Override
	public void clearJob() {
		// Each setter given null zeroes its id and clears its urls; the effect type and level are
		// left as they are.
		setBundle(null);
		setStory(null);
		setBackground(null);
		setAudio(null);
	}

	@Override
	public void removeFX() {
		// Type PITCH_SHIFT with level 0 still counts in hasFX(), so getJson sends pitch 2^0 = 1.0,
		// meaning no shift.
		mFxType = EffectType.PITCH_SHIFT;
		mFxPitch = 0;
	}

	@Override
	public CharBundle getBundle() {
		return mBundle;
	}

	@Override
	public CharStory getStory() {
		return mStory;
	}

	@Override
	public IVideoBackground getBackground() {
		return mBackground;
	}

	@Override
	public AudioData getAudio() {
		return mAudio;
	}

	@Override
	public boolean hasUserBackground() {
		return mBackground != null && mBackground.getType() == AssetType.USER;
	}

	private boolean hasStageBackground() {
		return mBackground != null && mBackground.getType() == AssetType.GALSALIO;
	}

	public void loadAudioLevels() {
		// Levels are read only when an audio object exists, so a job rebuilt from a cursor needs
		// setModel first.
		if (mAudioMetadataFile != null && mAudio != null) {
			mAudio.levels = FileReader.readDoubleArr(new File(mAudioMetadataFile));
		}
	}

	public void saveAudioLevels(File levels) {
		// With no levels to keep, any given file is deleted and the path cleared; otherwise the
		// path is recorded and the array written to it. A null file with levels present changes
		// nothing.
		if (mAudio == null || mAudio.levels == null || mAudio.levels.length == 0) {
			if (levels != null) {
				levels.delete();
			}
			mAudioMetadataFile = null;
		} else if (levels != null) {
			mAudioMetadataFile = levels.toString();
			FileReader.writeDoubleArr(levels, mAudio.levels);
		}
	}

	/**
	 * clones all data from video - both ids and image urls
	 */
	public void cloneVideo(VideoData video, ContentJSONModel model) {
		// Copies ids, urls and background type from an existing video and keeps its id so the
		// request can reference it; audio is not touched.
		mBundleId = video.getBundleId();
		mStoryId = video.getStoryId();
		mBackgroundId = video.getStageId();
		mBackgroundUrl = video.getBackgroundImage();
		mCharImageUrl = video.getCharacterImage();
		mBackgroundType = video.getBackgroundType();
		mClonedVideoId = video.getId();

		// Objects are rebuilt from the fields just copied.
		makeBundleAndStory(model);
		mBackground = makeBackground();
	}

	public void setModel(ContentJSONModel model) {
		makeBundleAndStory(model);
		mBackground = makeBackground();
		// Rebuilds all three objects from the plain fields, as a job created from a cursor needs.
		mAudio = makeAudio();
	}

	private void makeBundleAndStory(ContentJSONModel model) {
		// look up bundle and story if needed
		if (model == null) {
			// no model: placeholder bundle and story carrying only the ids
			if (hasBundle()) {
				mBundle = new CharBundle();
				mBundle.bundleId = mBundleId;
			} else {
				mBundle = null;
			}

			if (hasStory()) {
				mStory = new CharStory();
				mStory.storyId = mStoryId;
			} else {
				mStory = null;
			}
		} else {
			mBundle = null;
			mStory = null;

			if (hasBundle()) {
				mBundle = model.getBundleById(mBundleId);
			}

			if (hasStory()) {
				// When mBundle is null here, the story lookup throws NullPointerException, which
				// is caught and logged, leaving mStory null.
				try {
					CharStory story = mBundle.getStoryById(mStoryId);
					// setStory also refreshes the tracking name, image url and featured flag from
					// the story found.
					setStory(story);
				} catch (NullPointerException e) {
					DefaultLogger
							.w(TAG,
									"setModel - error getting bundle,story - mBundleId="
											+ mBundleId + " mStoryId=" + mStoryId + " model="
											+ (model != null));
				}
			}
		}
	}

	private IVideoBackground makeBackground() {
		IVideoBackground background;
		// No url means no background, whatever the id or type.
		if (!hasBackground()) {
			background = null;
		} else if (getBackgroundType() == AssetType.USER) {
			background = new UserBackground(mBackgroundUrl, false);
		} else if (getBackgroundType() == AssetType.CLONED) {
			background = new ClonedBackground(mBackgroundUrl);
		} else {
			// Any other type, including null, falls through to a stage holding the stored id and
			// url.
			BGStage bg = new BGStage();
			background = bg;
			bg.stageId = mBackgroundId;
			bg.stageImage = mBackgroundUrl;
		}
		return background;
	}

	private AudioData makeAudio() {
		AudioData audio;
		if (hasAudio()) {
			// Seconds back to milliseconds, rounded: 2.5 s gives 2500 ms.
			int durationMillis = Math.round(mAudioDurationSeconds * 1000);
			audio = new AudioData(mAudioFile, null, durationMillis);
		} else {
			audio = null;
		}
		return audio;
	}

}
