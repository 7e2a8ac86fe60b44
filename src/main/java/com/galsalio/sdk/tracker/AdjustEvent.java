/*
 * Builds attribution events through static factories. Each event holds its EventType, a lowercase
 * event code and a map of string parameters in which null values are dropped. The video, bundle
 * and referral factories copy their tracking fields into parameters by name. EventTimer records
 * when a timed action started, for its event type.
 */
package com.galsalio.sdk.tracker;

import com.galsalio.sdk.controller.ReferralTracker;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.VideoData;

import java.util.HashMap;
import java.util.Map;

/**
 * An attribution event: its type, the event code Adjust knows it by, and callback parameters.
 * Built through the static factories; the tracker adds the common parameters when it sends it.
 */
public class AdjustEvent {

    /**
     * Log tag for EventTimer's start message.
     */
    private static final String TAG = DefaultLogger.makeLogTag(AdjustEvent.class);

    /** Times the save of a created video, keyed to the video id. */
    public static final EventTimer SAVE_TIME = new EventTimer(EventType.SAVE_TIME);

    private final EventType type;
    /**
     * Public, so the tracker can read the code and parameters when it sends the event.
     */
    public final String eventCode;
    public final Map<String, String> eventParams = new HashMap<>();

    protected AdjustEvent(EventType type) {
        this.type = type;
        // The code is the constant's name in lowercase, so PURCHASE_COMPLETE sends
        // "purchase_complete". Renaming a constant changes the code that is sent.
        this.eventCode = type.name().toLowerCase();
    }

    public EventType getEventType() {
        return type;
    }

    /** Adds a callback parameter; a null value is left out. */
    public void add(String param, String value) {
        if (value != null) {
            eventParams.put(param, value);
        }
    }

    /**
     * Returns this so that factories can chain parameters, each of which skips a null value.
     */
    private AdjustEvent with(String param, String value) {
        add(param, value);
        return this;
    }

    private static AdjustEvent videoEvent(EventType type, VideoData video) {
        // A video without a bundle or story name simply sends no parameter for that field.
        return new AdjustEvent(type).with("videoId", video.getId())
                .with("bundle", video.getBundleNameForTracking())
                .with("story", video.getStoryNameForTracking());
    }

    private static AdjustEvent bundleEvent(EventType type, CharBundle bundle) {
        return new AdjustEvent(type).with("bundle", bundle.getNameForTracking());
    }

    public static AdjustEvent screenEvent(String screenName) {
        return new AdjustEvent(EventType.SCREEN).with("screen", screenName);
    }

    /**
     * Adds one more parameter to the screen event; a null value sends only the screen name.
     */
    public static AdjustEvent screenEvent(String screenName, String param, String value) {
        return screenEvent(screenName).with(param, value);
    }

    public static AdjustEvent ALERT_ERROR(String errorCode) {
        return new AdjustEvent(EventType.ALERT_ERROR).with("errorCode", errorCode);
    }

    public static AdjustEvent CREATION_SAVE(VideoData video) {
        return videoEvent(EventType.CREATION_SAVE, video);
    }

    public static AdjustEvent DOWNLOAD(VideoData video) {
        return videoEvent(EventType.DOWNLOAD, video);
    }

    public static AdjustEvent VIEW(VideoData video, String videoCategory) {
        return videoEvent(EventType.VIEW, video).with("videoCategory", videoCategory);
    }

    public static AdjustEvent PURCHASE_INITIATED(CharBundle bundle) {
        return bundleEvent(EventType.PURCHASE_INITIATED, bundle);
    }

    public static AdjustEvent PURCHASE_COMPLETE(CharBundle bundle) {
        return bundleEvent(EventType.PURCHASE_COMPLETE, bundle);
    }

    public static AdjustEvent PURCHASE_CANCEL(CharBundle bundle) {
        return bundleEvent(EventType.PURCHASE_CANCEL, bundle);
    }

    /** A finished recording of the given length in seconds. */
    public static AdjustEvent RECORD(int seconds) {
        // Sends the length as a decimal string, so 12 seconds becomes "12".
        return new AdjustEvent(EventType.RECORD).with("seconds", String.valueOf(seconds));
    }

    /** A launch from another app, with the bundle and story it referred to. */
    public static AdjustEvent REFERRER_LAUNCH(ReferralTracker referral) {
        // The referral's enum name goes as "referrer", with its bundle id and story id as strings;
        // a null id is left out.
        return new AdjustEvent(EventType.REFERRER_LAUNCH)
                .with("referrer", referral.getCurrentReferral().name())
                .with("bundleId", referral.getBundleIdString())
                .with("storyId", referral.getStoryIdString());
    }

    @Override
    public String toString() {
        // For logging: the code followed by the parameter map's toString, for example "view
        // {videoId=…}". HashMap gives no order to the parameters.
        return eventCode + " " + eventParams;
    }

    /** Measures the time from its start, for the event of its type. */
    public static class EventTimer {
        private final EventType type;
        /** The id of what is timed. */
        public String timerId;
        /**
         * Wall-clock time in milliseconds, from System.currentTimeMillis.
         */
        private long startTime;

        EventTimer(EventType type) {
            this.type = type;
        }

        public void startTimer() {
            // timerId is meant to be set before this call so that the log names what is timed; a
            // second call restarts the clock.
            startTime = System.currentTimeMillis();
            DefaultLogger.d(TAG, "timer " + type + " started for " + timerId + " at " + startTime);
        }
    }

    public enum EventType {
        SCREEN,
        ALERT_ERROR,
        CREATION_SAVE,
        DOWNLOAD,
        VIEW,
        PURCHASE_INITIATED,
        PURCHASE_COMPLETE,
        PURCHASE_CANCEL,
        RECORD,
        REFERRER_LAUNCH,
        SAVE_TIME
    }
}
