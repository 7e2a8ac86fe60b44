package com.galsalio.sdk.tracker;

import android.app.Activity;
import android.content.Context;
import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;

// SKELETON
public interface IGalsalioTracker {
    void initTracker(Context p0, GalsalioConfiguration p1);
    void onActivityPause(Activity p0);
    void onActivityResume(Activity p0);
    void onActivityStart(Activity p0);
    void onActivityStop(Activity p0);
    void sendTransaction(CharBundle p0, Purchase p1);
    void sendView();
    void sendView(String p0);
    void sendView(String p0, String p1);
    void startSession(Context p0);
    void trackAdjust(AdjustEvent p0);
    void trackAdjust(AdjustEvent p0, boolean p1);
    void trackLocalytics(LocalyticsEvent p0);
    void updateCustomDimensions();
}
