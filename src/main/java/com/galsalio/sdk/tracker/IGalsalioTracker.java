/*
 * Declares the calls an app's tracker receives. These are set-up with the configuration and a
 * session start. Four activity lifecycle hooks follow the start, resume, pause and stop order. The
 * rest cover screen views, purchases with their bundle, Adjust and Localytics events, and a
 * refresh of custom dimensions.
 */
package com.galsalio.sdk.tracker;

import android.app.Activity;
import android.content.Context;

import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;

/**
 * Where the SDK sends screen views, events and purchases; the app sets its tracker on the
 * GalsalioContext.
 */
public interface IGalsalioTracker {

    void initTracker(Context context, GalsalioConfiguration config);

    void startSession(Context context);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void sendView();

    void sendView(String screenName);

    void sendView(String screenName, String info);

    void sendTransaction(CharBundle bundle, Purchase purchase);

    /** Sends the event with the common parameters, and to the generic event trackers as well. */
    void trackAdjust(AdjustEvent event);

    /**
     * DummyTracker's one-argument trackAdjust calls this with generic set to true.
     */
    void trackAdjust(AdjustEvent event, boolean generic);

    void trackLocalytics(LocalyticsEvent event);

    void updateCustomDimensions();
}
