package com.adjust.sdk;

import com.galsalio.sdk.tracker.AdjustEvent;

// SKELETON
public class Adjust {
    public static void onCreate(AdjustConfig p0) {
    }
    public static void onPause() {
    }
    public static void onResume() {
    }
    public static void trackEvent(com.adjust.sdk.AdjustEvent p0) {
    }
}
