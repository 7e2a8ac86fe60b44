/*
 * Guards an activity's set-up behind GalsalioContext.isInitialized(). Subclasses put their work in
 * onSafeCreate and onSafeStart, and never in onCreate or onStart directly. Those hooks then run
 * only once the SDK state is there.
 */
package com.galsalio.sdk.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;

/**
 * Base of the screens that can be entered without passing the app's start screen. Their set-up
 * (onSafeCreate, onSafeStart) needs the SDK initialised with its content; without it, the app is
 * started again through its launcher activity, which loads the data, and this screen closes.
 */
public abstract class BaseEntryPointActivity extends BaseActivity {

    private static final String TAG = DefaultLogger.makeLogTag(BaseEntryPointActivity.class);

    protected abstract void onSafeCreate(Bundle savedInstanceState);

    protected abstract void onSafeStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GalsalioContext.isInitialized()) {
            onSafeCreate(savedInstanceState);
        } else {
            DefaultLogger.w(TAG, "SDK not initialised, starting the app from its launcher");
            // The launch intent can be null when the package has no launcher activity. In that
            // case the screen only finishes.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // NEW_TASK with CLEAR_TASK drops the current task's activities, so the launcher
                // activity starts a fresh task and its loading runs first.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launch);
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is checked again because a screen that took the relaunch path in onCreate still
        // gets onStart. onSafeStart must not run for it.
        if (GalsalioContext.isInitialized()) {
            onSafeStart();
        }
    }
}
