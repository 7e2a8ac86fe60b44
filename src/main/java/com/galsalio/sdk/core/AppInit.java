/*
 * Gathers static start-up helpers: reading the app's version name, resetting static flags,
 * building the configuration from a version and an environment, and logging a start line. The
 * helpers share no state with each other. initConstants sets
 * GalsalioConfiguration.hasStoreAccount, and the configuration returned by initConfig is what
 * logGreeting prints.
 */
package com.galsalio.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.logging.DefaultLogger;

/**
 * Start-up steps shared by the apps built on the SDK; an app's init class extends it.
 */
public class AppInit {

    protected static final String TAG = DefaultLogger.makeLogTag(AppInit.class);

    public AppInit() {
    }

    /** The app's version name, or "unknown" when the package manager has none. */
    public static String getVersion(Context context) {
        try {
            // versionName can be null when the manifest sets none, so a null falls back to
            // "unknown", just like a missing package.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            DefaultLogger.e(TAG, "Could not read the app version", e);
            return "unknown";
        }
    }

    /** Resets the state kept in statics for a new start. */
    public static void initConstants(Context context) {
        // the store account is assumed until the billing setup finds none
        GalsalioConfiguration.hasStoreAccount = true;
    }

    public static GalsalioConfiguration initConfig(Context context, String version, EnvData env) {
        return new GalsalioConfiguration(version, env);
    }

    public static void logGreeting(Context context, GalsalioConfiguration config) {
        // Every value is read from the config at call time, so initConfig must have built it
        // first.
        DefaultLogger.i(TAG, "Galsalio SDK started - app " + context.getPackageName() + " " + config.getAppVersion()
                + " server=" + config.getSocketUrl() + " production=" + config.inProduction
                + " vuid=" + config.getVUID() + " mcc=" + config.getMCC() + " locale=" + config.getLocale());
    }
}
