/*
 * Drives the start screen. loadAppData creates an AppDataUtil and registers this activity as its
 * listener. AppDataUtil then calls back onLoadStarted and onLoadComplete, which are passed to the
 * subclass's progress indicator. Set the launch intent before the load completes, or the splash
 * only finishes on success.
 */
package com.galsalio.sdk.ui.intro;

import android.content.DialogInterface;
import android.content.Intent;

import com.galsalio.sdk.core.AppDataUtil;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.ui.base.BaseActivity;

/**
 * Base of the app's start screen: loads the app data through AppDataUtil, shows the progress in
 * the app's indicator, and on success leaves for the launch intent. A failed load shows the error;
 * its button closes the splash.
 */
public abstract class SplashActivity extends BaseActivity implements AppDataUtil.IAppDataListener {

    private static final String TAG = DefaultLogger.makeLogTag(SplashActivity.class);

    protected IProgressIndicator mProgressIndicator;
    private Intent mDefaultLaunchIntent;
    private AppDataUtil mAppDataUtil;

    /** The app's indicator for the loading progress. */
    protected abstract IProgressIndicator getProgressIndicator();

    /** The screen that the splash leaves for. */
    public void setDefaultLaunchIntent(Intent intent) {
        mDefaultLaunchIntent = intent;
    }

    public void loadAppData() {
        // Each call builds a new AppDataUtil. The listener is registered before loading starts, so
        // the start callback cannot be missed.
        mAppDataUtil = new AppDataUtil(this);
        mAppDataUtil.setListener(this);
        mAppDataUtil.loadAppData();
    }

    @Override
    public void onLoadStarted() {
        DefaultLogger.d(TAG, "app data loading");
        // getProgressIndicator is called on every callback, so the subclass must return a non-null
        // indicator by the time loading starts.
        getProgressIndicator().onLoadStarted();
    }

    @Override
    public void onLoadComplete(boolean success) {
        DefaultLogger.d(TAG, "app data loaded: " + success);
        // If the splash is already closing, for example because the user left during the load,
        // neither the indicator nor the navigation is touched.
        if (isFinishing()) {
            return;
        }
        getProgressIndicator().onLoadComplete(success);
        if (success) {
            exitSplashScreen(true);
        } else {
            // The dialog offers no retry. Its button only finishes the splash, which leaves the
            // app when the splash is the only screen.
            showErrorDialog(ErrorMessage.START_NO_CONNECTION, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Starts the launch intent; closed also finishes the splash.
     */
    protected void exitSplashScreen(boolean closed) {
        // With no launch intent set, nothing is started, and a closed exit just finishes the
        // splash.
        if (mDefaultLaunchIntent != null) {
            startActivity(mDefaultLaunchIntent);
        }
        if (closed) {
            finish();
        }
    }
}
