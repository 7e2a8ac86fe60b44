/*
 * Plain field state of a video job, without asset objects, used along three paths. It is saved to
 * and restored from the local db: setFromCursor reads and getContentValues writes the PROJECTION
 * columns. It builds the JSON and file paths for the create request. It takes copies from a server
 * video or another job. Ids of 0 or less mean absent, while background and audio presence depend
 * on their url or file being non-null. JobCreator extends it and keeps these fields in step with
 * live objects.
 */
package com.galsalio.sdk.models.job;

import android.content.ContentValues;
import android.database.Cursor;

import com.galsalio.sdk.db.util.ContentValuesBuilder;
import com.galsalio.sdk.db.util.CursorReader;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.ClonedBackground;
import com.galsalio.sdk.models.video.ServerVideoData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General purpose job creator data without object, just plain data. For saving
 * to db and getting json/files to upload to create job.
 * 
 * 
 */
public class JobCreatorData implements IJobRequestData {

	public static final String TAG = DefaultLogger.makeLogTag(JobCreatorData.class);

	/**
	 * Column names read by setFromCursor and written by getContentValues; a cursor given to the
	 * constructor must carry these names, so the three lists change together.
	 */
	public static final String[] PROJECTION = new String[] { "bundleId",
			"storyId", "bundleName",
			"storyName", "charImage",
			"backgroundId", "bgImage",
			"backgroundType", "audioType",
			"audiFile", "audioDuration",
			"audioMetaFile", "fxType",
			"fxPitchFactor", "fxMetadata",
			"clonePrototypeVideoId","filterId",
            "creationSource","storyFeatured",
            "storyPosition"
			};

	protected int mBundleId, mStoryId;
	protected String mBundleTrackingName, mStoryTrackingName;
	protected String mCharImageUrl, mBackgroundUrl;
	protected int mBackgroundId;
	protected AssetType mBackgroundType;
	protected String mAudioFile;
	protected AudioType mAudioType = AudioType.RECORD;
	protected float mAudioDurationSeconds;
	protected String mAudioMetadataFile;
	protected EffectType mFxType = EffectType.PITCH_SHIFT;
	protected float mFxPitch;
	protected String mFxData;
	protected String mClonedVideoId;
	protected String mFilterId;
	protected String mCreationSource;
	protected int mStoryFeatured;
	/**
	 * -1 means no position; JobCreator stores positions one-based.
	 */
	protected int mStoryPosition = -1;

	/**
	 * Sent as the logo flag in getJson, true by default.
	 */
	public boolean createWithWatermark = true;

	public JobCreatorData() {
	}

	public JobCreatorData(Cursor cursor) {
		setFromCursor(cursor);
	}

	/**
	 * Copies the asset, audio, effect and clone fields; the other fields start from their declared
	 * defaults.
	 */
	public JobCreatorData(JobCreatorData jobInfo) {
		mBackgroundUrl = jobInfo.mBackgroundUrl;
		mCharImageUrl = jobInfo.mCharImageUrl;
		mBundleId = jobInfo.mBundleId;
		mStoryId = jobInfo.mStoryId;
		mBundleTrackingName = jobInfo.mBundleTrackingName;
		mStoryTrackingName = jobInfo.mStoryTrackingName;
		mBackgroundId = jobInfo.mBackgroundId;
		mBackgroundType = jobInfo.mBackgroundType;
		mAudioDurationSeconds = jobInfo.mAudioDurationSeconds;
		mAudioFile = jobInfo.mAudioFile;
		mAudioType = jobInfo.mAudioType;
		mAudioMetadataFile = jobInfo.mAudioMetadataFile;
		mFxType = jobInfo.mFxType;
		mFxPitch = jobInfo.mFxPitch;
		mFxData = jobInfo.mFxData;
		mClonedVideoId = jobInfo.mClonedVideoId;
	}

	public void setFromServerVideoData(ServerVideoData serverVideo) {
		mBackgroundUrl = serverVideo.getBackgroundImage();
		mCharImageUrl = serverVideo.getCharacterImage();
		mBundleId = serverVideo.getBundleId();
		mStoryId = serverVideo.getStoryId();
		mBundleTrackingName = serverVideo.getBundleNameForTracking();
		mStoryTrackingName = serverVideo.getStoryNameForTracking();
		mBackgroundId = serverVideo.getStageId();
        // A positive stage id means a stock stage; 0 or less is treated as a background cloned
        // from another video.
        if(mBackgroundId > 0){
            mBackgroundType = AssetType.GALSALIO;
        }else{
            mBackgroundType = AssetType.CLONED;
        }
	}

	/**
	 * Used to recreate job from db
	 */
	protected void setFromCursor(Cursor cursor) {
		CursorReader cr = new CursorReader(cursor);
		mBundleId = cr.readInt("bundleId");
		mStoryId = cr.readInt("storyId");
		mBundleTrackingName = cr.read("bundleName");
		mStoryTrackingName = cr.read("storyName");
		mCharImageUrl = cr.read("charImage");
		mBackgroundId = cr.readInt("backgroundId");
		mBackgroundUrl = cr.read("bgImage");
		mBackgroundType = cr.readEnum("backgroundType", AssetType.class);
		mAudioFile = cr.read("audiFile");
		mAudioType = cr.readEnum("audioType", AudioType.class);
		mAudioDurationSeconds = cr.readFloat("audioDuration");
		mAudioMetadataFile = cr.read("audioMetaFile");
		mFxType = cr.readEnum("fxType", EffectType.class);
		mFxPitch = cr.readFloat("fxPitchFactor");
		mFxData = cr.read("fxMetadata");
		mClonedVideoId = cr.read("clonePrototypeVideoId");
        mFilterId = cr.read("filterId");
        mCreationSource = cr.read("creationSource");
        mStoryFeatured = cr.readInt("storyFeatured");
        mStoryPosition = cr.readInt("storyPosition");
	}

	public ContentValues getContentValues() {
		ContentValuesBuilder builder = new ContentValuesBuilder()
				.put("bundleId", mBundleId)
				.put("storyId", mStoryId)
				.put("bundleName", mBundleTrackingName)
				.put("storyName", mStoryTrackingName)
				.put("charImage", mCharImageUrl)
				.put("backgroundId", mBackgroundId)
				.put("bgImage", mBackgroundUrl)
				.put("backgroundType", mBackgroundType)
				.put("audiFile", mAudioFile)
				.put("audioType", mAudioType)
				.put("audioDuration", mAudioDurationSeconds)
				.put("audioMetaFile", mAudioMetadataFile)
				.put("fxType", mFxType)
				.put("fxPitchFactor", mFxPitch)
				.put("fxMetadata", mFxData)
				.put("clonePrototypeVideoId", mClonedVideoId)
                .put("filterId", mFilterId)
                .put("creationSource", mCreationSource)
                .put("storyFeatured", mStoryFeatured)
                .put("storyPosition", mStoryPosition)
                ;

		
		return builder.get();
	}

	/**
	 * Setters use 0 for none, so only positive ids count.
	 */
	public boolean hasBundle() {
		return mBundleId > 0;
	}
	
	public int getBundleId() {
		return mBundleId;
	}

	public void setBundleId(int bundleId) {
		mBundleId = bundleId;
	}

	public boolean hasStory() {
		return mStoryId > 0;
	}

	public int getStoryId() {
		return mStoryId;
	}

	public void setStoryId(int storyId) {
		mStoryId = storyId;
	}

	public String getCharacterImage() {
		return mCharImageUrl;
	}

	public String getBundleNameForTracking() {
		return mBundleTrackingName;
	}

	public String getStoryNameForTracking() {
		return mStoryTrackingName;
	}

	/**
	 * Presence depends on the url alone, so a stage id without a url counts as no background.
	 */
	public boolean hasBackground() {
		return mBackgroundUrl != null;
	}

	public AssetType getBackgroundType() {
		return mBackgroundType;
	}

	public String getBackgroundImage() {
		return mBackgroundUrl;
	}
	
	public int getBackgroundId() {
		return mBackgroundId;
	}

	public String getClonedVideoId() {
		return mClonedVideoId;
	}

	public void setClonedVideoId(String clonedVideoId) {
		mClonedVideoId = clonedVideoId;
	}

	public boolean hasAudio() {
		return mAudioFile != null;
	}

	public String getAudioFile() {
		return mAudioFile;
	}

	public AudioType getAudioType() {
		return mAudioType;
	}

	public String getAudioMetadataFile() {
		return mAudioMetadataFile;
	}

	public float getAudioDuration() {
		return mAudioDurationSeconds;
	}

	/**
	 * Null or NONE means no effect; PITCH_SHIFT at level 0 still counts.
	 */
	public boolean hasFX() {
		return mFxType != null && mFxType != EffectType.NONE;
	}

	public EffectType getFxType() {
		return mFxType;
	}

	public float getFxLevel() {
		return mFxPitch;
	}

    public String getFilter() {
        return mFilterId;
    }

    public String getCreatorSource(){
        return mCreationSource;
    }

    public int getStoryFeatured() {
        return mStoryFeatured;
    }

    public int getStoryPosition() {
        return mStoryPosition;
    }

	/**
	 * Story, audio and background are all required; the bundle is not checked.
	 */
	public boolean hasAssetsNeededToCreateVideo() {
		return hasStory() && hasAudio() && hasBackground();
	}

    @Override
    public JSONObject getJson() {
        // Default request form, version "1" without the debug key; equalsRequest compares requests
        // in this form.
        return getJson("1",false);
    }

	public JSONObject getJson(String version, boolean isDebug) {
		JSONObject json = new JSONObject();
		try {
			json.put("version", version);
            if(isDebug){
                json.put("debug", "true");
            }
			json.put("logo", createWithWatermark ? "true" : "false");
			// Ids are sent as strings.
			json.put("story", Integer.toString(getStoryId()));

			// Stock stages send their id. Cloned backgrounds send the fixed cloned stage id plus
			// image url and source video id. User backgrounds add no stage key and go up as a file
			// via getBackgroundFileToUpload.
			if (mBackgroundType == AssetType.GALSALIO) {
				json.put("stage", Integer.toString(mBackgroundId));
			} else if (mBackgroundType == AssetType.CLONED) {
				json.put("stage", Integer.toString(ClonedBackground.STAGE_ID));
				json.put("imageUrl", mBackgroundUrl);
				json.put("refVideoId", mClonedVideoId);
			}

			json.put("bundle", Integer.toString(getBundleId()));
			// mAudioType must be non-null here; it is sent by its enum name.
			json.put("type", mAudioType.name());

			if (hasFX()) {
				addFxToJson(json);
			}

            // These effect keys are sent with fixed off values on every request.
            json.put("xfx",false);
            json.put("xfxChoice",0);
            json.put("xfxMix","0.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	private void addFxToJson(JSONObject json) throws JSONException {
		// ratio where 1 = no shift, 2.0 = +1 octave shift, 0.5 = -1 octave

        float pitchShiftAsRatio = 1.0f;

        if (mFxType == EffectType.PITCH_SHIFT) {
            // mFxPitch is in octaves: 1 gives ratio 2.0, -1 gives 0.5, 0 gives 1.0. Other effect
            // types send 1.0.
            pitchShiftAsRatio = (float) Math.pow(2, mFxPitch);
		}
		json.put("pitch", pitchShiftAsRatio);
	}

	@Override
	public String getAudioFileToUpload() {
		return mAudioFile;
	}

	@Override
	public String getBackgroundFileToUpload() {
		// Only user backgrounds are local files to upload; stage and cloned backgrounds go by id
		// or url in the JSON.
		return getBackgroundType() == AssetType.USER ? mBackgroundUrl : null;
	}


	@Override
	public boolean equalsRequest(IJobRequestData other) {
		// Requests match when both upload paths and the serialized default JSON agree as strings;
		// a null path matches only null.
		return other != null 
				&& compare(getAudioFileToUpload(), other.getAudioFileToUpload())
				&& compare(getBackgroundFileToUpload(), other.getBackgroundFileToUpload())
				&& compare(getJson().toString(), other.getJson().toString())
				;
	}

	private static boolean compare(Object o1, Object o2) {
		// null safe equals
		return o1 == null && o2 == null ? true : (o1 == null || o2 == null) ? false : o1.equals(o2);
	}
}
