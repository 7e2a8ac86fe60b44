/*
 * Builds analytics events, each holding an event type and a map of lowercase string parameters,
 * through static factory methods that create an event and chain add calls. Most of the video
 * factories begin with addCreationData to set the bundle and story keys, then append flags and
 * counts read from a VideoData. Because add skips empty values and the map is a HashMap, a
 * parameter is either absent or holds the last value added under that key. The nested enums supply
 * the event types and the source names that callers pass in as strings.
 */
package com.galsalio.sdk.tracker.localytics;

import android.text.TextUtils;

import com.galsalio.sdk.config.GalsalioConstants;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AssetType;
import com.galsalio.sdk.utils.HashTagUtil;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsEvent {

    static final String TAG = DefaultLogger.makeLogTag(LocalyticsEvent.class);

    public static final String GALSALIO = "galsalio";
    public static final String KEYBOARD = "keyboard";
    public static final String PROFILE = "profile";
    public static final String TEXT = "text";
    public static final String ANIMOJI = "animoji";

    private EventType type; // The type of event

    // Event params are ONLY lower case so that tracking of events is not
    // being split into "Married" and "married" events
    public Map<String, String> eventParams;

    /**
     * Protected, so events come from the static factories below; each starts with an empty
     * parameter map.
     */
    protected LocalyticsEvent(EventType type) {
        this.type = type;
        eventParams = new HashMap<>();
    }

    public EventType getEventType() {
        return type;
    }

    /**
     * Returns this so calls can be chained; a null or empty value leaves the map untouched, so a
     * missing field yields no key rather than a blank one, e.g. add("Background", "PHOTO") stores
     * background=photo.
     */
    public LocalyticsEvent add(String param, String value) {
        if (!TextUtils.isEmpty(value)) {
            // Don't track empty values.
            eventParams.put(param.toLowerCase(), value.toLowerCase());
        }
        return this;
    }

    /**
     * Substitutes "unknown" for a null or empty name so that the bundle and story keys survive
     * add's empty-value check.
     */
    private static String checkUnkown(String val) {
        if (val == null || val.isEmpty()) {
            return "unknown";
        }
        return val;
    }

    /**
     * Only AssetType.USER maps to PHOTO; every other value maps to PREMADE, and add lowercases
     * both.
     */
    private static String backgroundType(VideoData video) {
        return video.getBackgroundType() == AssetType.USER ? "PHOTO" : "PREMADE";
    }

    /**
     * total create event with all props
     */
    public static LocalyticsEvent CREATE(VideoData video, boolean titleSet) {
        // Numeric values are turned into strings with "" + so they are never empty and always
        // stored; duration is floored to whole seconds (12.7 gives "12"), and intensity is the fx
        // level times ten, floored (0.35 gives "3"). has_title comes from the titleSet argument,
        // not from the video.
        return new LocalyticsEvent(EventType.CREATE).addCreationData(video)
                .add("filter", video.getFilter())
                .add("story_featured", video.getStoryFeatured() == 1 ? "yes" : "no")
                .add("story_position", "" + video.getStoryPosition())
                .add("duration_recording", "" + (int) Math.floor(video.getAudioDuration()))
                .add("background", backgroundType(video))
                .add("has_title", !titleSet ? "no" : "yes")
                .add("creation_source",
                        video.getCreatorSource()) // creating source based on the VideoData object
                .add("effect", "pitch")
                .add("effect_intensity", "" + (int) Math.floor(video.getFxLevel() * 10));
    }

    /**
     * The story key joins bundle and story names with an underscore, e.g. bundle "Pets" and story
     * "Dog" give story=pets_dog.
     */
    public LocalyticsEvent addCreationData(VideoData video) {
        String bundleName = checkUnkown(video.getBundleNameForTracking());
        String storyName = checkUnkown(video.getStoryNameForTracking());
        return add("bundle", bundleName)
                .add("story", bundleName + "_" + storyName);
    }

    /**
     * Same keys as addCreationData plus video_category, which is left out when the category is
     * null or empty.
     */
    public LocalyticsEvent addVideoDataWithCategory(VideoData video, String videoCategory) {
        String bundleName = checkUnkown(video.getBundleNameForTracking());
        String storyName = checkUnkown(video.getStoryNameForTracking());
        return add("bundle", bundleName)
                .add("story", bundleName + "_" + storyName)
                .add("video_category", videoCategory);
    }

    /**
     * has_title here is read from the video's own title, and tags is the number of hashtags
     * HashTagUtil counts in the video's tags.
     */
    public static LocalyticsEvent PUBLISH(VideoData video, String videoCat) {
        return new LocalyticsEvent(EventType.PUBLISH).addCreationData(video)
                .add("filter", video.getFilter())
                .add("creation_source",   // creating source based on the VideoData object
                        video.getCreatorSource())
                .add("duration_recording", "" + (int) Math.floor(video.getAudioDuration()))
                .add("effect", "pitch")
                .add("effect_intensity", "" + (int) Math.floor(video.getFxLevel() * 10))
                .add("background", backgroundType(video))
                .add("has_title",
                        TextUtils.isEmpty(video.getTitle()) ? "no" : "yes")
                .add("creation_source",   // creating source based on the VideoData object
                        video.getCreatorSource())
                .add("tags", "" + HashTagUtil.getNumHashTags(video.getTags()))
                .add("publish_category", videoCat);
    }

    /**
     * LIKE and VIEW build the same parameters and differ only in event type; the source string is
     * stored under video_category.
     */
    public static LocalyticsEvent LIKE(VideoData video, String source) {
        return new LocalyticsEvent(EventType.LIKE).addCreationData(video)
                .add("background", backgroundType(video))
                .add("has_title",
                        TextUtils.isEmpty(video.getTitle()) ? "no" : "yes")
                .add("video_category", source)
                .add("likes", "" + video.getNumLikes())
                .add("tags", "" + HashTagUtil.getNumHashTags(video.getTags()));
    }

    public static LocalyticsEvent VIEW(VideoData video, String source) {
        return new LocalyticsEvent(EventType.VIEW).addCreationData(video)
                .add("background", backgroundType(video))
                .add("has_title",
                        TextUtils.isEmpty(video.getTitle()) ? "no" : "yes")
                .add("video_category", source)
                .add("likes", "" + video.getNumLikes())
                .add("tags", "" + HashTagUtil.getNumHashTags(video.getTags()));
    }

    /**
     * invite event with specific Invite type
     */
    public static LocalyticsEvent INVITE(GalsalioConstants.InviteType inviteType, String urlMethod) {
        // The invite type is stored as its lowercased enum name; url_method is left out when
        // empty.
        return new LocalyticsEvent(EventType.INVITE).add("invite_type", inviteType.name().toLowerCase())
                .add("url_method", urlMethod);
    }

    public static LocalyticsEvent KEYBOARD_LAUNCH() {
        // Produces a LAUNCH event whose launch_source ends up as "keyboard" once add lowercases
        // the enum name.
        return APP_LAUNCH(LAUNCH_SOURCE.KEYBOARD.name());
    }

    public static LocalyticsEvent SHARE(VideoData video, String shareMethod) {
        DefaultLogger.d("SHAREEVENT", "SHARE event " + video.getBundleNameForTracking() + "_" + video.getStoryNameForTracking() + " Duration: " + video.getAudioDuration() + " using " + shareMethod);
        // Unlike the other video factories, this one does not call checkUnkown, and
        // duration_recording keeps the unfloored value from String.valueOf (12.7 stays "12.7").
        return new LocalyticsEvent(EventType.SHARE)
                .add("bundle", video.getBundleNameForTracking())
                .add("story", video.getBundleNameForTracking() + "_" + video.getStoryNameForTracking())
                .add("duration_recording", String.valueOf(video.getAudioDuration()))
                .add("share_method", shareMethod);
    }

    /**
     * app launch event with parameter - app launch source
     */
    public static LocalyticsEvent APP_LAUNCH(String source) {
        return new LocalyticsEvent(EventType.LAUNCH).add("launch_source", source);
    }

    public static LocalyticsEvent CHAT_CREATED(String source) {
        return new LocalyticsEvent(EventType.CHAT_CREATED).add("initiation_source", source);
    }
    
    /**
     * @param bundle  - the bundle that was purchased
     * @param source  - the screen in which you clicked on the “Buy” button e.g. “Package Details”, “Story Context Popup”, etc.
     */
    public static LocalyticsEvent PURCHASE(CharBundle bundle, String source) {
        // The bundle name falls back to "unknown", so the bundle key is always present; source is
        // left out if it is empty.
        String bundleName = checkUnkown(bundle.getNameForTracking());
        return new LocalyticsEvent(EventType.PURCHASE).add("source", source).add("bundle", bundleName);
    }

    public enum PURCHASE_SOURCE {
        PACKAGE_DETAILS,
        STORY_POPUP
    }

    /**
     * These names are passed to the factories as strings and are stored lowercase.
     */
    public enum LAUNCH_SOURCE {
        DEFAULT,
        KEYBOARD,
        NOTIFICATION,
        URL
    }

    public enum EventType {
        CREATE,
        SHARE,
        PUBLISH,
        LIKE,
        VIEW,
        SIGNUP,
        LOGIN,
        INVITE,
        FOLLOW,
        CHAT_MESSAGE,
        LAUNCH,
        CHAT_CREATED,
        PURCHASE
    }
}
