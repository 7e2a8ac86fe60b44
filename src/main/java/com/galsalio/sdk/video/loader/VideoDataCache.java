/*
 * Two maps keyed by id, behind synchronized methods, so that loader callbacks can fill the video
 * map while lists read it. Videos accumulate and are replaced by id; categories are replaced as a
 * whole.
 */
package com.galsalio.sdk.video.loader;

import com.galsalio.sdk.models.VideoData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The videos that the lists have loaded, by id, so that a list of ids (a search) shows known
 * videos without asking the server again; and the public video categories, by id.
 */
public class VideoDataCache {

    private final Map<String, VideoData> mVideos = new HashMap<String, VideoData>();
    private final Map<String, Category> mCategories = new HashMap<String, Category>();

    public VideoDataCache() {
    }

    public synchronized void putVideos(List<VideoData> videos) {
        for (VideoData video : videos) {
            // Null videos and videos without an id are skipped. A video with a known id replaces
            // the earlier entry.
            if (video != null && video.getId() != null) {
                mVideos.put(video.getId(), video);
            }
        }
    }

    public synchronized VideoData getVideo(String id) {
        return mVideos.get(id);
    }

    public synchronized void setCategories(List<Category> categories) {
        // The old categories are dropped, so a category missing from the new list is no longer
        // found.
        mCategories.clear();
        for (Category category : categories) {
            // When two categories share an id, the later one is kept.
            mCategories.put(category.id, category);
        }
    }

    public synchronized Category getCategoryById(String id) {
        // A null id is answered with null without a map lookup.
        return id == null ? null : mCategories.get(id);
    }

    /**
     * A public video list. Users can publish into it only when allowPublish is set; the others
     * hold videos that the app's makers published.
     */
    public static class Category {
        public final String id;
        public final String title;
        public final boolean allowPublish;

        public Category(String id, String title, boolean allowPublish) {
            this.id = id;
            this.title = title;
            this.allowPublish = allowPublish;
        }
    }
}
