package com.galsalio.sdk.tracker;

import com.galsalio.sdk.controller.ReferralTracker;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.VideoData;
import java.util.Map;

// SKELETON
public class AdjustEvent {
    public static AdjustEvent.EventTimer SAVE_TIME;
    public String eventCode;
    public Map<String,String> eventParams;
    public static AdjustEvent ALERT_ERROR(String p0) {
        return null;
    }
    public static AdjustEvent CREATION_SAVE(VideoData p0) {
        return null;
    }
    public static AdjustEvent DOWNLOAD(VideoData p0) {
        return null;
    }
    public static AdjustEvent PURCHASE_CANCEL(CharBundle p0) {
        return null;
    }
    public static AdjustEvent PURCHASE_COMPLETE(CharBundle p0) {
        return null;
    }
    public static AdjustEvent PURCHASE_INITIATED(CharBundle p0) {
        return null;
    }
    public static AdjustEvent RECORD(int p0) {
        return null;
    }
    public static AdjustEvent REFERRER_LAUNCH(ReferralTracker p0) {
        return null;
    }
    public static AdjustEvent VIEW(VideoData p0, String p1) {
        return null;
    }
    public void add(String p0, String p1) {
    }
    public AdjustEvent.EventType getEventType() {
        return null;
    }
    public static AdjustEvent screenEvent(String p0) {
        return null;
    }
    public static AdjustEvent screenEvent(String p0, String p1, String p2) {
        return null;
    }
    public static class EventTimer {
        public String timerId;
        public void startTimer() {
        }
    }
    public enum EventType {
    }
}
