package com.galsalio.sdk.tracker;

import android.app.Activity;
import android.content.Context;
import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;

// SKELETON
public class DummyTracker implements IGalsalioTracker {
    public DummyTracker() {
    }
    public void initTracker(Context p0, GalsalioConfiguration p1) {
    }
    public void onActivityPause(Activity p0) {
    }
    public void onActivityResume(Activity p0) {
    }
    public void onActivityStart(Activity p0) {
    }
    public void onActivityStop(Activity p0) {
    }
    public void sendTransaction(CharBundle p0, Purchase p1) {
    }
    public void sendView() {
    }
    public void sendView(String p0) {
    }
    public void sendView(String p0, String p1) {
    }
    public void startSession(Context p0) {
    }
    public void trackAdjust(AdjustEvent p0) {
    }
    public void trackAdjust(AdjustEvent p0, boolean p1) {
    }
    public void trackLocalytics(LocalyticsEvent p0) {
    }
    public void updateCustomDimensions() {
    }
}
