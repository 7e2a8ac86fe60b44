/*
 * Reads one value from a private SharedPreferences file and applies it to the configuration. When
 * a server URL is stored, it replaces the socket URL.
 */
package com.galsalio.sdk.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.logging.DefaultLogger;

/**
 * Developer settings. Only the copy of the stored settings into the configuration is here.
 */
public class SecretSettingsActivity {

    private static final String TAG = DefaultLogger.makeLogTag(SecretSettingsActivity.class);

    /** Developer settings that override the configuration at start. */
    public static final String PREFS_NAME = "galsalio_secret_settings";
    /** The server's WebSocket address, replacing the environment's. */
    public static final String KEY_SERVER_URL = "server_url";

    /** Applies the developer settings that are set to the configuration; unset ones leave it as it is. */
    public static void copySettingsToConfig(Context context, GalsalioConfiguration config) {
        // The preferences are private to the app, and an empty file simply yields no value.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String serverUrl = prefs.getString(KEY_SERVER_URL, null);
        // Both a missing value and an empty string leave the configuration's socket URL unchanged.
        if (!TextUtils.isEmpty(serverUrl)) {
            DefaultLogger.i(TAG, "server url from developer settings: " + serverUrl);
            config.setSocketUrl(serverUrl);
        }
    }
}
