/*
 * Runs before the normal application start each time Robolectric creates the app, and resets the
 * listed static fields to what a new process would hold. super.onCreate runs only after these
 * resets, so the app's own start builds on empty state and not on what an earlier test left.
 */
package com.galsalio.zboard;

import android.support.v4.content.LocalBroadcastManager;

import com.galsalio.sdk.content.JobManager;
import com.galsalio.zboard.config.GalsalioApplication;
import com.localytics.android.Localytics;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app as each test starts it (robolectric.properties names it): a new process, so what the
 * process keeps in static fields starts empty, as it would on a device, and not as an earlier
 * test's app left it: the support library's local broadcasts (with that app's receivers), the job
 * manager's job (which would be cancelled on this test's server, which knows no such job), and the
 * analytics stand-in's session and listeners (which reach for that app's context).
 */
public class TestGalsalioApplication extends GalsalioApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        JobManager.getCurrentJobState().reset();
        ReflectionHelpers.setStaticField(Localytics.class, "sSessionOpen", false);
        ReflectionHelpers.<List<?>>getStaticField(Localytics.class, "sListeners").clear();
        super.onCreate();
    }
}
