/*
 * Application entry point that marks the process as standalone and registers Localytics callbacks
 * so it can observe every activity's lifecycle.
 */
package com.galsalio.zboard.config;

import android.app.Application;

import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;

public class GalsalioApplication extends Application {

    public static final String LOG_TAG = DefaultLogger.makeLogTag(GalsalioApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();

        //mark this app as "stand alone"
        GalsalioContext.isInStandAloneMode = true;

        // Galsalio2Init's boolean init later overwrites the standalone flag with its own argument.
        registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));
    }
}
