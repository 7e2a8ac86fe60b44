/*
 * Holds one video exactly as the server's JSON gives it, with public fields that the parser fills
 * by name. VideoData's server constructor copies these fields, turning the server video into a
 * finished, non-device VideoData. The getters expose the job-related fields: bundle, story, stage
 * and images.
 */
package com.galsalio.sdk.models.video;

/**
 * A video as the server sends it, filled by JSONParser.parse(json, ServerVideoData.class). The
 * field names are the keys of the server's video JSON:
 * <ul>
 * <li>id (the video's hash, also its job id), title, tags, userName, userId, categoryId</li>
 * <li>bundleId, storyId, stageId (0 or below for a cloned background), bundleName, storyName
 * (tracking names), characterImage, backgroundImage (urls)</li>
 * <li>videoUrl (the final HD mp4), previewUrl (the SD preview), shareUrl (its web page),
 * thumbnail (a rendered frame, may be absent)</li>
 * <li>published, advertised (booleans), created, publishDate (ms since 1970), likes,
 * reports (counts)</li>
 * </ul>
 * Keys that are absent leave 0, false or null.
 */
public class ServerVideoData {

    public String id;
    public String title;
    public String tags;
    public String userName;
    public String userId;
    public String categoryId;

    public int bundleId;
    public int storyId;
    /**
     * An int, so a stage id that is absent reads as 0, which falls among the cloned-background
     * values.
     */
    public int stageId;
    public String bundleName;
    public String storyName;
    public String characterImage;
    public String backgroundImage;

    public String videoUrl;
    public String previewUrl;
    public String shareUrl;
    public String thumbnail;

    public boolean published;
    public boolean advertised;
    /**
     * Millisecond timestamps overflow an int, hence long.
     */
    public long created;
    public long publishDate;
    public int likes;
    public int reports;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getBundleId() {
        return bundleId;
    }

    /**
     * Returns bundleName, the tracking name, under a job-style getter name;
     * getStoryNameForTracking does the same for storyName.
     */
    public String getBundleNameForTracking() {
        return bundleName;
    }

    public String getCharacterImage() {
        return characterImage;
    }

    public int getStageId() {
        return stageId;
    }

    public int getStoryId() {
        return storyId;
    }

    public String getStoryNameForTracking() {
        return storyName;
    }
}
