/*
 * Wraps one row of a video list, either a video or a sticky card, with a type code telling which.
 */
package com.galsalio.sdk.models.video;

import com.galsalio.sdk.models.VideoData;

/**
 * An entry of a video list: a video card (type 1) or a sticky card (type 2).
 */
public class VideoListItem {

    /**
     * Only the video type is defined here; a sticky entry would use type 2.
     */
    public static final int TYPE_VIDEO = 1;

    public int type;
    public VideoData video;
    public Sticky sticky;

    /**
     * The sticky field stays null for a video entry.
     */
    public VideoListItem(VideoData video) {
        this.type = TYPE_VIDEO;
        this.video = video;
    }

    /** A card pinned into a list, known by its id. */
    public static class Sticky {

        private final String mNormalStickyId;

        public Sticky(String normalStickyId) {
            mNormalStickyId = normalStickyId;
        }

        /**
         * The id is stored as a String but returned typed as Object.
         */
        public Object getNormalStickyId() {
            return mNormalStickyId;
        }
    }
}
