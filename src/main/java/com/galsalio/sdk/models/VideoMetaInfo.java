/*
 * Holds the creation time of one feed video, used to order the feed.
 */
package com.galsalio.sdk.models;

/** When a video of a feed was made, for ordering the feed. */
public class VideoMetaInfo {
    /**
     * Boxed Long, so it can be null when no time is known.
     */
    public Long timeStamp;
}
