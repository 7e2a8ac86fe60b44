package com.galsalio.sdk.models;

import android.database.Cursor;
import com.galsalio.sdk.models.job.AssetType;
import com.galsalio.sdk.models.job.JobCreatorData;
import com.galsalio.sdk.models.job.JobState;

// SKELETON
public class VideoData {
    public VideoData(String p0, JobCreatorData p1) {
    }
    public VideoData(Cursor p0) {
    }
    /** A video that the server sent, parsed into ServerVideoData by JSONParser. */
    public VideoData(com.galsalio.sdk.models.video.ServerVideoData p0) {
    }
    public String catStringID;
    public JobState jobStatus;
    public double getAudioDuration() {
        return 0;
    }
    public String getBackgroundImage() {
        return null;
    }
    public AssetType getBackgroundType() {
        return null;
    }
    public int getBundleId() {
        return 0;
    }
    public String getBundleNameForTracking() {
        return null;
    }
    public String getCategoryId() {
        return null;
    }
    public String getCharacterImage() {
        return null;
    }
    public String getCreatorSource() {
        return null;
    }
    public String getFilter() {
        return null;
    }
    public int getFxLevel() {
        return 0;
    }
    public String getHighQPlaybackUrl() {
        return null;
    }
    public String getId() {
        return null;
    }
    public String getLocalUriStr() {
        return null;
    }
    public int getNumLikes() {
        return 0;
    }
    public int getNumReports() {
        return 0;
    }
    public long getPublishDate() {
        return 0;
    }
    public String getRemoteFinalVideoUrl() {
        return null;
    }
    public int getStageId() {
        return 0;
    }
    public int getStoryFeatured() {
        return 0;
    }
    public int getStoryId() {
        return 0;
    }
    public String getStoryNameForTracking() {
        return null;
    }
    public int getStoryPosition() {
        return 0;
    }
    public String getTags() {
        return null;
    }
    public String getThumbBackground() {
        return null;
    }
    public String getThumbCharacter() {
        return null;
    }
    public long getTimeCreated() {
        return 0;
    }
    public String getTitle() {
        return null;
    }
    public String getUserName() {
        return null;
    }
    public boolean hasFinalVideoUrl() {
        return false;
    }
    public boolean isAdvertised() {
        return false;
    }
    public boolean isCreatedOnDevice() {
        return false;
    }
    public boolean isDeletable() {
        return false;
    }
    public boolean isDownloadComplete() {
        return false;
    }
    public boolean isJobProcessing() {
        return false;
    }
    public boolean isLiked() {
        return false;
    }
    public boolean isPublished() {
        return false;
    }
    public boolean isSaved() {
        return false;
    }
    public boolean isUserReported() {
        return false;
    }
    public void setFinalVideoUrl(String p0) {
    }
    public void setLiked(boolean p0) {
    }
    public void setLocalUriStr(String p0) {
    }
    public void setSaved(boolean p0) {
    }
    public void setTags(String p0) {
    }
    public void setTimeCreated(long p0) {
    }
    public void setTitle(String p0) {
    }
    public void setUserReported(boolean p0) {
    }
}
