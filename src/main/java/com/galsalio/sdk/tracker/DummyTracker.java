/*
 * Stands in as a tracker that does nothing. The lifecycle, session, purchase and dimension
 * callbacks have empty bodies. The view and event methods only write a debug line, so the calls
 * can come in any order.
 */
package com.galsalio.sdk.tracker;

import android.app.Activity;
import android.content.Context;

import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;

/**
 * The tracker until the app sets its own: sends nothing, only logs views and events.
 */
public class DummyTracker implements IGalsalioTracker {

    private static final String TAG = DefaultLogger.makeLogTag(DummyTracker.class);

    public DummyTracker() {
    }

    @Override
    public void initTracker(Context context, GalsalioConfiguration config) {
    }

    @Override
    public void startSession(Context context) {
    }

    @Override
    public void onActivityStart(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityStop(Activity activity) {
    }

    @Override
    public void sendView() {
    }

    @Override
    public void sendView(String screenName) {
        // Both parts are joined as given, so a null screen name appears as the text "null".
        DefaultLogger.d(TAG, "view " + screenName);
    }

    @Override
    public void sendView(String screenName, String info) {
        DefaultLogger.d(TAG, "view " + screenName + " " + info);
    }

    @Override
    public void sendTransaction(CharBundle bundle, Purchase purchase) {
    }

    @Override
    public void trackAdjust(AdjustEvent event) {
        // The one-argument form hands on to the two-argument one with generic set to true, so
        // logging happens in one place. The generic flag itself is not used here.
        trackAdjust(event, true);
    }

    @Override
    public void trackAdjust(AdjustEvent event, boolean generic) {
        DefaultLogger.d(TAG, "event " + event);
    }

    @Override
    public void trackLocalytics(LocalyticsEvent event) {
        // A null event is dropped without a log line, whereas trackAdjust still logs it as "event
        // null".
        if (event != null) {
            DefaultLogger.d(TAG, "event " + event.getEventType() + " " + event.eventParams);
        }
    }

    @Override
    public void updateCustomDimensions() {
    }
}
