/*
 * Extends the job data with a video's results and its social state. There are three constructors:
 * from a job, which makes a device video with empty results; from a database row, which restores
 * every column; and from a parsed server video, which arrives finished. getContentValues writes
 * back the same columns that the cursor constructor reads, in the same encodings, so a
 * save-then-load round trip keeps every stored field. The like and report setters also adjust the
 * matching counters, so the counts stay consistent with the user's own flags.
 */
package com.galsalio.sdk.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galsalio.sdk.db.GalsalioTable.Video;
import com.galsalio.sdk.db.util.ContentValuesBuilder;
import com.galsalio.sdk.db.util.CursorReader;
import com.galsalio.sdk.models.job.JobCreatorData;
import com.galsalio.sdk.models.job.JobState;
import com.galsalio.sdk.models.video.ServerVideoData;

/**
 * A video: the job data it was made from (bundle, story, background, audio) and what became of it
 * (its urls, local copy, title, tags, publishing and like state). Made from a job, from a row of
 * the video table, or from a video the server sent. Its id is the video's hash, which is also the
 * id of the job that made it.
 */
public class VideoData extends JobCreatorData {

    /** Video types of the video table: made on this device (the column's default), or from the server. */
    public static final String TYPE_USER = "USER";
    /**
     * Any type other than TYPE_USER, including null, makes isCreatedOnDevice false.
     */
    public static final String TYPE_SERVER = "SERVER";

    /** Values of the saveState column. */
    public static final String SAVED = "YES";
    /**
     * Written for unsaved videos; on reading, anything other than SAVED, null included, counts as
     * not saved.
     */
    private static final String NOT_SAVED = "NO";

    /** The list the video is shown in, for tracking; not stored. */
    public String catStringID;
    /**
     * Stays null for a video made by the job constructor until it is assigned; isJobProcessing is
     * false while it is null.
     */
    public JobState jobStatus;

    private String mId;
    private String mVideoType;
    private String mFinalVideoUrl;
    private String mPreviewUrl;
    private String mShareUrl;
    private String mThumbnail;
    private String mLocalUri;
    private String mRestApiUrl;
    /**
     * Kept as a long; the server sends milliseconds since 1970.
     */
    private long mTimeCreated;
    private long mPublishDate;
    private String mTitle;
    private String mTags;
    private String mCategoryId;
    private String mUserName;
    private String mUserId;
    private boolean mLiked;
    private boolean mUserReported;
    private boolean mPublished;
    private boolean mSaved;
    private boolean mAdvertised;
    private int mNumLikes;
    private int mNumReports;

    /**
     * A video made on this device by the given job; the job's data is copied as the copy
     * constructor of JobCreatorData copies it.
     */
    public VideoData(String id, JobCreatorData jobCreatorData) {
        // The video's own fields start at Java defaults: null urls, zero counts and false flags.
        // So hasFinalVideoUrl and isDownloadComplete are false until their setters run.
        super(jobCreatorData);
        mId = id;
        mVideoType = TYPE_USER;
    }

    /** A row of the video table. */
    public VideoData(Cursor cursor) {
        // The job columns are read by the superclass before the video's own columns are read here.
        super(cursor);
        CursorReader cr = new CursorReader(cursor);
        mId = cr.read(Video.KEY_VIDEO_ID);
        mVideoType = cr.read(Video.KEY_VIDEO_TYPE);
        mFinalVideoUrl = cr.read(Video.KEY_VIDEO_HD);
        mPreviewUrl = cr.read(Video.KEY_VIDEO_SD);
        mShareUrl = cr.read(Video.KEY_VIDEO_SHARE);
        mThumbnail = cr.read(Video.KEY_THUMBNAIL);
        mLocalUri = cr.read(Video.KEY_VIDEO_LOCAL);
        mRestApiUrl = cr.read(Video.KEY_REST_API_URL);
        mTimeCreated = cr.readLong(Video.KEY_CREATION_DATE);
        mPublishDate = cr.readLong(Video.KEY_PUBLISH_DATE);
        mTitle = cr.read(Video.KEY_TITLE);
        mTags = cr.read(Video.KEY_TAGS);
        mCategoryId = cr.read(Video.KEY_CAT_ID);
        mUserName = cr.read(Video.KEY_USER_NAME);
        mUserId = cr.read(Video.KEY_USER_ID);
        // The state column holds the enum's name, and readEnum turns it back into a JobState.
        jobStatus = cr.readEnum(Video.KEY_STATE, JobState.class);
        // Integer flag columns: any non-zero value reads as true, matching the 1 or 0 that
        // getContentValues writes.
        mLiked = cr.readInt(Video.KEY_LIKED) != 0;
        mUserReported = cr.readInt(Video.KEY_REPORTED) != 0;
        mPublished = cr.readInt(Video.KEY_IS_PUBLISHED) != 0;
        // Save state is text, compared against "YES" exactly.
        mSaved = SAVED.equals(cr.read(Video.KEY_SAVE_STATE));
        // Stored as the text "true" or "false"; parseBoolean gives true only for "true" in any
        // letter case, and false for null.
        mAdvertised = Boolean.parseBoolean(cr.read(Video.KEY_ADVERTISED));
        mNumLikes = cr.readInt(Video.KEY_SERVER_LIKES);
        mNumReports = cr.readInt(Video.KEY_SERVER_REPORTED);
    }

    /** A video that the server sent, parsed into ServerVideoData by JSONParser. */
    public VideoData(ServerVideoData serverVideo) {
        super();
        // The inherited job part is set from the server video before the video's own fields are
        // copied below.
        setFromServerVideoData(serverVideo);
        mId = serverVideo.id;
        mVideoType = TYPE_SERVER;
        // A server video is finished by definition, so it never reports processing; its SERVER
        // type also keeps it from being deletable.
        jobStatus = JobState.DONE;
        mFinalVideoUrl = serverVideo.videoUrl;
        mPreviewUrl = serverVideo.previewUrl;
        mShareUrl = serverVideo.shareUrl;
        mThumbnail = serverVideo.thumbnail;
        mTimeCreated = serverVideo.created;
        mPublishDate = serverVideo.publishDate;
        mTitle = serverVideo.title;
        mTags = serverVideo.tags;
        mCategoryId = serverVideo.categoryId;
        mUserName = serverVideo.userName;
        mUserId = serverVideo.userId;
        mPublished = serverVideo.published;
        mAdvertised = serverVideo.advertised;
        mNumLikes = serverVideo.likes;
        // The user's liked and reported flags, the saved flag and the local uri are not part of
        // the server data, so they start false or null.
        mNumReports = serverVideo.reports;
    }

    /** The values of a row of the video table: the job data and the video's own columns. */
    @Override
    public ContentValues getContentValues() {
        // The superclass's job values come first. putAll then adds the video columns, and a key
        // present in both takes the video's value.
        ContentValues cv = super.getContentValues();
        // Three boolean encodings are used: liked, reported and published as 1/0, saved as
        // "YES"/"NO", advertised as "true"/"false". Each matches how the cursor constructor reads
        // it back.
        cv.putAll(new ContentValuesBuilder()
                .put(Video.KEY_VIDEO_ID, mId)
                .put(Video.KEY_VIDEO_TYPE, mVideoType)
                .put(Video.KEY_VIDEO_HD, mFinalVideoUrl)
                .put(Video.KEY_VIDEO_SD, mPreviewUrl)
                .put(Video.KEY_VIDEO_SHARE, mShareUrl)
                .put(Video.KEY_THUMBNAIL, mThumbnail)
                .put(Video.KEY_VIDEO_LOCAL, mLocalUri)
                .put(Video.KEY_REST_API_URL, mRestApiUrl)
                .put(Video.KEY_CREATION_DATE, mTimeCreated)
                .put(Video.KEY_PUBLISH_DATE, mPublishDate)
                .put(Video.KEY_TITLE, mTitle)
                .put(Video.KEY_TAGS, mTags)
                .put(Video.KEY_CAT_ID, mCategoryId)
                .put(Video.KEY_USER_NAME, mUserName)
                .put(Video.KEY_USER_ID, mUserId)
                .put(Video.KEY_STATE, jobStatus)
                .put(Video.KEY_LIKED, mLiked ? 1 : 0)
                .put(Video.KEY_REPORTED, mUserReported ? 1 : 0)
                .put(Video.KEY_IS_PUBLISHED, mPublished ? 1 : 0)
                .put(Video.KEY_SAVE_STATE, mSaved ? SAVED : NOT_SAVED)
                .put(Video.KEY_ADVERTISED, Boolean.toString(mAdvertised))
                .put(Video.KEY_SERVER_LIKES, mNumLikes)
                .put(Video.KEY_SERVER_REPORTED, mNumReports)
                .get());
        return cv;
    }

    public String getId() {
        return mId;
    }

    public int getStageId() {
        // The stage id is the inherited mBackgroundId field.
        return mBackgroundId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public boolean isCreatedOnDevice() {
        return TYPE_USER.equals(mVideoType);
    }

    /** Own videos can be deleted, except while their job still runs. */
    public boolean isDeletable() {
        // Example: a device video in PROGRESS can't be deleted; the same video once DONE or FAILED
        // can. A server video never can.
        return isCreatedOnDevice() && !isJobProcessing();
    }

    public boolean isJobProcessing() {
        return jobStatus == JobState.PROGRESS;
    }

    /** The final (HD) video's url, or null before the job finished. */
    public String getRemoteFinalVideoUrl() {
        return mFinalVideoUrl;
    }

    public boolean hasFinalVideoUrl() {
        return mFinalVideoUrl != null;
    }

    public void setFinalVideoUrl(String url) {
        mFinalVideoUrl = url;
    }

    /** The best video there is to play: the final one, else the preview. */
    public String getHighQPlaybackUrl() {
        // The preview is used until a final url exists; the result is null only when both are
        // null.
        return mFinalVideoUrl != null ? mFinalVideoUrl : mPreviewUrl;
    }

    /** The local copy (a content uri or a file path), or null when not downloaded. */
    public String getLocalUriStr() {
        return mLocalUri;
    }

    public void setLocalUriStr(String localUri) {
        mLocalUri = localUri;
    }

    public boolean isDownloadComplete() {
        // True as soon as a local uri is recorded; the file itself is not checked.
        return mLocalUri != null;
    }

    /** A rendered frame of the video when there is one, else the background image. */
    public String getThumbBackground() {
        // Pairs with getThumbCharacter: with a thumbnail, show that alone; without one, show the
        // background image with the character drawn over it.
        return mThumbnail != null ? mThumbnail : getBackgroundImage();
    }

    /** The character to lay over the background thumbnail; null when a rendered frame shows it already. */
    public String getThumbCharacter() {
        return mThumbnail != null ? null : getCharacterImage();
    }

    public long getTimeCreated() {
        return mTimeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        mTimeCreated = timeCreated;
    }

    public long getPublishDate() {
        return mPublishDate;
    }

    public boolean isPublished() {
        return mPublished;
    }

    public boolean isAdvertised() {
        return mAdvertised;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        mTags = tags;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isSaved() {
        return mSaved;
    }

    public void setSaved(boolean saved) {
        mSaved = saved;
    }

    public boolean isLiked() {
        return mLiked;
    }

    /** A change of the user's like also changes the like count by one. */
    public void setLiked(boolean liked) {
        if (liked != mLiked) {
            // Example: 5 likes, unliked, setLiked(true) gives 6. Repeating the same value changes
            // nothing. Unliking at 0 stays at 0 because of the max.
            mNumLikes = Math.max(0, mNumLikes + (liked ? 1 : -1));
        }
        mLiked = liked;
    }

    public int getNumLikes() {
        return mNumLikes;
    }

    public boolean isUserReported() {
        return mUserReported;
    }

    /** The user's first report also counts as one more report. */
    public void setUserReported(boolean reported) {
        // Reports only ever rise; withdrawing a report clears the flag but keeps the count.
        if (reported && !mUserReported) {
            mNumReports++;
        }
        mUserReported = reported;
    }

    public int getNumReports() {
        return mNumReports;
    }
}
