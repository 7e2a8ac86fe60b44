package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Localytics SDK's LocalyticsActivityLifecycleCallbacks: a session is open
 * while an activity of the app is resumed.
 */
public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Context mContext;
    private int mResumed;

    public LocalyticsActivityLifecycleCallbacks(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mResumed++ == 0) {
            String version;
            try {
                version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
            Localytics.openSession(mContext, String.valueOf(version));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (--mResumed == 0) {
            // This stub closes the session at once and uploads nothing, whereas the Localytics
            // callbacks also upload the collected data when an activity pauses.
            Localytics.closeSession();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
