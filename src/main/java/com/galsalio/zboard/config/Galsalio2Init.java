/*
 * Sets up the SDK once per process. It chooses the logger, starts Crashlytics and Facebook, builds
 * the shared configuration, creates GalsalioContext from it, and attaches the tracker and
 * navigation controller. The boolean entry point records standalone mode, reads the production
 * environment and delegates to the environment entry point, then starts a tracker session. Order
 * matters here: the tracker must be stored in GalsalioContext before custom dimensions are
 * updated, and standalone mode must be set before that update reads it.
 */
package com.galsalio.zboard.config;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.galsalio.sdk.config.ZCamInstallation;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.core.AppInit;
import com.galsalio.sdk.core.EnvData;
import com.galsalio.sdk.core.EnvReader;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.logging.Log;
import com.galsalio.sdk.tracker.IGalsalioTracker;
import com.galsalio.sdk.ui.settings.SecretSettingsActivity;
import com.galsalio.zboard.R;
import com.galsalio.zboard.utils.GalsalioCrashlyticsLogger;

import io.fabric.sdk.android.Fabric;

public class Galsalio2Init extends AppInit {
    /**
     * Initializes the galsalio engine internally.
     * Allows specifying different environments such as Production,Staging,Test and Debug which include different
     * backends
     *
     * @param env            can be Production,Staging,Test and Debug
     */
    public static void init(Context activity, EnvData env) {
        Context context = activity.getApplicationContext();
        Log.d(TAG, "init env=" + env.toString() + " debug=" + GalsalioContext.isDebugMode);
        // Only the first call does any setup. Later calls just log and return, so passing a
        // different environment afterwards has no effect.
        if (!GalsalioContext.isInitialized()) {

            GalsalioContext.isDebugMode=false;

            if (!GalsalioContext.isDebugMode) {
                Log.d(TAG, "Initializing Crashlytics");
                Fabric.with(context, new Crashlytics());

                Log.setLogger(new GalsalioCrashlyticsLogger());

            } else {
                Log.setLogger(new DefaultLogger());
            }


            // A Facebook startup failure is logged and swallowed so the rest of the setup still
            // runs.
            try{
                // initialize facebook sdk
                FacebookSdk.sdkInitialize(context.getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "Error activating facebook logger! - " + e.toString(), e);
                e.printStackTrace();
            }
            // create constants structure
            initConstants(context);
            // create configuration object used throughout the code
            GalsalioConfiguration model = initConfig(context, getVersion(context), env);
            // The configuration gets the installation id, the phone's MCC and the billing key
            // before GalsalioContext is built from it.
            model.setVUID(ZCamInstallation.id(context));
            model.setMCCFromPhone(context);

            model.setIabKey(context.getString(R.string.IabKey));

            GalsalioContext zcontext = GalsalioContext.init(context, model);


            IGalsalioTracker tracker = new Galsalio2Tracker();
            // The tracker receives the caller's context and keeps only its application context as
            // a field.
            tracker.initTracker(activity, model);
            // Must be set before the update below, which reaches the tracker through GalsalioContext.
            zcontext.setTracker(tracker);

            // update custom dimensions
            GalsalioContext.tracker().updateCustomDimensions();

            zcontext.setNavController(new GalsalioNavController());


            SecretSettingsActivity.copySettingsToConfig(context, model);


            logGreeting(context, model);
        }
    }
    /****
     * Initializes the galsalio engine internally.
     ****/
    public static void init(Context activity, boolean isStandalone) {
        // Set before delegating because the custom-dimension update inside setup reports the app
        // mode from this flag.
        GalsalioContext.isInStandAloneMode = isStandalone;

        Context context = activity.getApplicationContext();
        EnvReader reader = new EnvReader();
        reader.readEnvironments(context);
        // Always uses the production environment. The session start below runs on every call, even
        // when the delegate returned early because setup was already done.
        Galsalio2Init.init(activity, reader.getProductionEnvironment());

        // kick off session
        GalsalioContext.tracker().startSession(context);
    }


}
