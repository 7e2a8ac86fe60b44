package com.galsalio.sdk.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import com.galsalio.sdk.R;
import com.galsalio.sdk.cache.GalsalioCacheManager;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.controller.INavController;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.logging.Log;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.receivers.IntentReceiver;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.tracker.TrackingInfo;
import com.galsalio.sdk.ui.video.PreviewActivityFullscreen;
import com.galsalio.sdk.utils.MaterialAnimations;
import com.galsalio.sdk.utils.NetworkUtils;
import com.galsalio.sdk.utils.permissions.PermissionsController;

/**
 * Base class for all activities. Provides common functionality such as stopping the service,
 * showing error dialogs and tracking screens.
 */
public class BaseActivity extends MenuComponentActivity implements IntentReceiver.IntentListener {

    private static final String TAG = DefaultLogger.makeLogTag(BaseActivity.class);

    /**
     * Intent extra key. Its int value is one of the ORIGIN_ constants below.
     */
    public static final String EXTRA_FLOW_ORIGIN_ACTIVITY = "EXTRA_FLOW_ORIGIN_ACTIVITY";
    public static final int ORIGIN_CAROUSEL = 1;
    public static final int ORIGIN_VIDEOLIST = 2;
    public static final int ORIGIN_STORYPICKER = 3;
    public static final int ORIGIN_CLONE_PN = 4;

    private PermissionsController mPermissionsController;
    private boolean mIsUiDestroyed = false;
    private Intent mCurrentIntent;
    private IntentReceiver mIntentReceiver;

    public GalsalioContext getApp() {
        return GalsalioContext.getInstance();
    }

    public GalsalioConfiguration getConfig() {
        return getApp().getConfiguration();
    }

    protected INavController getNavigation() {
        return GalsalioContext.getInstance().getNavController();
    }

    /**
     * Tries to stop running galsalio service
     */
    protected void stopService() {
        DefaultLogger.i(TAG, "stopService");
        // Only broadcasts the close action. Nothing here waits for or confirms that a service
        // stopped.
        Intent intent = new Intent("com.galsalio.intent.action.CLOSE_SERVICE");
        sendBroadcast(intent);
    }

    protected void showErrorDialog(ErrorMessage error,
            final DialogInterface.OnClickListener dismissListener) {
        showErrorDialog(this, error, dismissListener);
    }

    protected void showErrorDialog(ErrorMessage error) {
        showErrorDialog(this, error, null);
    }

    /**
     * Static so fragments can call it with their activity. It does nothing when the activity is
     * null or finishing. error must not be null.
     */
    public static void showErrorDialog(final Activity activity, ErrorMessage error,
            final DialogInterface.OnClickListener dismissListener) {
        //Avoid crash on Dismiss
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder dialog = error.getDialog(activity);
            // Without a listener, the buttons from error.getDialog are kept as they are.
            if (dismissListener != null) {
                dialog.setNeutralButton(ErrorMessage.DEFAULT_OK, dismissListener);
            }
            //            If the activity that was about to show a dialog is killed
            //            the uncorrect error message is showed to the user
            try {
                // The dialog is shown before tracking, so the Adjust alert is recorded only when
                // show() did not throw. Any failure is logged and swallowed.
                dialog.show();
                AdjustEvent event = AdjustEvent.ALERT_ERROR(error.getErrorCode(activity));
                GalsalioContext.tracker().trackAdjust(event);
            } catch (Exception ex) {
                DefaultLogger.e(TAG, "Could not show error dialog! - ", ex);
            }
        }
    }

    protected void trackScreen(TrackingInfo.Screen screen) {
        GalsalioContext.tracker().sendView(screen.name());
    }

    protected boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    public Intent getCurrentIntent() {
        return mCurrentIntent;
    }

    protected boolean isUiDestroyed() {
        return mIsUiDestroyed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Phones are locked to portrait before super.onCreate. Tablets and the fullscreen preview
        // may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)
                && !(this instanceof PreviewActivityFullscreen)) {
            // lock phone orientation to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Transitions are requested before super.onCreate because window features must be
        // requested before content is set.
        MaterialAnimations.requestTransitionsAnimations(this);
        super.onCreate(savedInstanceState);
        mIsUiDestroyed = false;

        // Replaced by onNewIntent, so getCurrentIntent returns the latest intent delivered.
        mCurrentIntent = getIntent();
        mPermissionsController = new PermissionsController(this);
        mIntentReceiver = new IntentReceiver(this);
        registerReceiver(mIntentReceiver, IntentReceiver.getIntentFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsUiDestroyed = true;
        unregisterReceiver(mIntentReceiver);
    }

    @Override
    protected void onStart() {
        // only if the Tracker has been initialized
        if (GalsalioContext.isInitialized()) {
            GalsalioContext.tracker().onActivityStart(this);
        }
        try {
            // The permissions controller is registered in onStart and unregistered in onStop, so
            // it receives bus events only while visible. A missing bus or a repeated register or
            // unregister is logged instead of crashing.
            GalsalioContext.getInstance().getBusInstance().register(mPermissionsController);
        } catch (NullPointerException | IllegalArgumentException ex) {
            DefaultLogger.e(TAG, ex);
        }
        super.onStart();
    }


    @Override
    protected void onStop() {
        if (GalsalioContext.isInitialized()) {
            GalsalioContext.tracker().onActivityStop(this);
        }
        try {
            GalsalioContext.getInstance().getBusInstance().unregister(mPermissionsController);
        } catch (NullPointerException | IllegalArgumentException ex) {
            DefaultLogger.e(TAG, ex);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mark the global flag for stand alone mode
        GalsalioContext.isInStandAloneMode = true;
        if (GalsalioContext.isInitialized()) {
            GalsalioContext.tracker().onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GalsalioContext.isInitialized()) {
            GalsalioContext.tracker().onActivityPause(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCurrentIntent = intent;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // trim memory
        GalsalioCacheManager.getInstance().getGalsalioCache().clearCache();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v(TAG, "onBackPressed");
    }

    // -----------------------------------------------------------------
    // Top-Menu functionality
    // -----------------------------------------------------------------

    @Override
    public void onTopMenuPrepared(Menu menu) {

        // override in derived class, this is where you have the chance to add
        // custom items to the menu item list
    }

    @Override
    public void onTopMenuItemSelected(int action) {
        // handle menu navigation stuff
        getNavigation().handleMenuItem(this, action);
    }

    // ----------------------------------------------
    // Callbacks to potentially override
    // ----------------------------------------------
    /**
     * Service requested the app to close
     */
    @Override
    public void onForceClose() {
        exitGalsalio();
    }

    /**
     * called when we need to release audio focus Implement in sub class if needed
     */
    @Override
    public void onReleaseAudio() {
        // override in sub class if needed

    }

    /**
     * called when we need to close service Implement in sub class if needed
     */
    @Override
    public void onCloseService() {

    }

    /**
     * Exits the Galsalio app
     */
    public void exitGalsalio() {
        // Make sure service is shut down
        stopService();
        // Exit properly
        Intent data = new Intent();
        // The caller receives RESULT_CANCELED with an empty data intent.
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * Returns true when content or categories are missing, after showing an error dialog whose
     * button finishes this activity. Callers should stop setting up when it returns true.
     */
    protected boolean checkForMissingContent() {
        ContentJSONModel model = getApp()
                .getContentModel();

        //handling for missing model
        if (model == null || model.categories == null || model.categories.size() == 0) {
            String errorMsg = "Cannot display shop - missing content";
            if (model != null) {
                errorMsg = "Cannot display shop - missing categories";
            }

            //throw dump
            IllegalStateException illegalState = new IllegalStateException(errorMsg);
            DefaultLogger.e(TAG, errorMsg, illegalState);

            //show dialog
            showErrorDialog(ErrorMessage.CONTENT_MISSING, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish current activity (return to main menu)
                    finish();
                }
            });
            return true;
        }

        return false;
    }
}
