/*
 * Splash screen that launches the keyboard setup screen. On create it goes fullscreen, shows its
 * layout and sets a default launch intent. If the shared context is already initialized it exits
 * at once; otherwise it fixes the orientation and runs app init before the superclass loads data.
 * On exit it checks the referrer against the latest intent. It then rebuilds the launch intent,
 * logging a launch-source analytics event, before the superclass finishes the exit.
 */
package com.galsalio.zboard.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsalio.sdk.controller.ReferralTracker;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.sdk.ui.intro.IProgressIndicator;
import com.galsalio.sdk.ui.intro.SplashActivity;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.sdk.utils.MaterialAnimations;
import com.galsalio.sdk.utils.UIUtils;
import com.galsalio.sdk.video.VideoCloneHelper;
import com.galsalio.zboard.R;
import com.galsalio.zboard.config.Galsalio2Init;

import java.util.Locale;

public class GalsalioSplashActivityMain extends SplashActivity {
    private static final String TAG = "Galsalio.Splash";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen mode is applied before super.onCreate and before the layout is set.
		UIUtils.setFullScreenMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Keyboard will come on start !
        setDefaultLaunchIntent(new Intent(this, KeyboardSetupActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        // Once the context is initialized, a relaunch skips init and data loading and goes
        // straight to the exit path.
        if ( GalsalioContext.isInitialized() )
            exitSplashScreen(true);
        else {
            setPortraitModeForPhones();
            initAndLoadAppData();
        }
	}

    private void setPortraitModeForPhones() {
        // Phones are always locked to portrait, while tablets are locked to whatever orientation
        // they currently report.
        if ( !getResources().getBoolean(R.bool.isTablet) )
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else {
            int orientation = getResources().getConfiguration().orientation;
            // If the orientation is neither portrait nor landscape, the requested orientation is
            // left unchanged.
            if ( orientation == Configuration.ORIENTATION_PORTRAIT )
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected IProgressIndicator getProgressIndicator() {
        // The indicator is built once from the layout's progress views and reused;
        // mProgressIndicator is a superclass field.
        if(mProgressIndicator == null) {
            TextView progressTextView = (TextView) findViewById(R.id.upload_progress_details);
            ProgressBar bar = (ProgressBar) findViewById(R.id.upload_progress_bar);
            mProgressIndicator = new LoadProgressIndicator(progressTextView, bar);
        }
        return mProgressIndicator;
    }

    /**
     * Runs Galsalio2Init and starts loading app data.
     */
    protected void initAndLoadAppData() {
        // Init runs before loadAppData so that the data load starts with the config already set
        // up.
        Galsalio2Init.init(this, true);
        loadAppData();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces the stored intent, so getIntent in checkReferrer and getAppStartIntent
        // reads the newest launch rather than the first one.
        setIntent(intent);
    }

	@Override
	protected void exitSplashScreen(boolean closed) {

        // The referral check runs before the launch intent is rebuilt, and both happen before the
        // superclass acts on the launch intent.
        checkReferrer();
        setLaunchIntentFromParams();

		super.exitSplashScreen(closed);
	}
	private void checkReferrer() {

        ReferralTracker rt  = GalsalioContext.getInstance().getReferralTracker();
        rt.checkReferralApp(this, getIntent());

	}

    /**
     * Reads the intro-seen flag, the invite state and the config locale, and returns the same
     * appStart instance it was given.
     */
    private Intent createIntroIntentIfNecessary(Intent appStart) {
        boolean seen = GalsalioContext.config().getSharedPrefs(getApplicationContext()).getBoolean("intro_seen",
                false);
        if ( seen ) {
        }
        ReferralTracker rt  = GalsalioContext.getInstance().getReferralTracker();
        if ( rt.isGalsalioInvited()) {
        }
        Locale locale = getConfig().getLocale();
        if ( !locale.getLanguage().equals("en") ) {
        }
		return appStart;
    }

    private void setLaunchIntentFromParams() {
        // This replaces the default intent set in onCreate with one that also carries the material
        // transition option when it is supported.
        setDefaultLaunchIntent(createIntroIntentIfNecessary(getAppStartIntent()));
    }

    private Intent getAppStartIntent() {
        Intent appStart = new Intent(this, KeyboardSetupActivity.class);
        appStart.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        addMaterialTransitionFlag(appStart);

        GalsalioContext galsalio = GalsalioContext.getInstance();

        // Clone status OWNED and UNOWNED both log a URL launch, and any other status logs nothing
        // here.
        VideoCloneHelper.CloneBundleStatus status = galsalio.getReferralTracker().getCloneStatus();
        if(status == VideoCloneHelper.CloneBundleStatus.OWNED) {
            GalsalioContext.getInstance().getTracker().trackLocalytics(
                    LocalyticsEvent.APP_LAUNCH(LocalyticsEvent.LAUNCH_SOURCE.URL.name()));
        }
        else if (status == VideoCloneHelper.CloneBundleStatus.UNOWNED) {
            GalsalioContext.getInstance().getTracker().trackLocalytics(
                    LocalyticsEvent.APP_LAUNCH(LocalyticsEvent.LAUNCH_SOURCE.URL.name()));
        }
        // Any extras, such as those the push receiver adds, count as a notification launch. This
        // second event is logged regardless of the clone status, so a URL launch records two
        // events.
        if(getIntent().getExtras() != null) {
            GalsalioContext.getInstance().getTracker().trackLocalytics(
                    LocalyticsEvent.APP_LAUNCH(LocalyticsEvent.LAUNCH_SOURCE.NOTIFICATION.name()));
        }
        else {
            GalsalioContext.getInstance().getTracker().trackLocalytics(
                    LocalyticsEvent.APP_LAUNCH(LocalyticsEvent.LAUNCH_SOURCE.DEFAULT.name()));
        }
        return appStart;
    }

    public void addMaterialTransitionFlag(Intent intent) {
        // The transition option is added only when animations are supported and the intent is
        // non-null; otherwise the intent is left as it is.
        if(MaterialAnimations.isAnimationSupported() && intent != null) {
            MaterialAnimations.addBundleOptsFlag(intent);
        }
    }

}
