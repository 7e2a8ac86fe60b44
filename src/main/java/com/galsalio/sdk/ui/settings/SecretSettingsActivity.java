package com.galsalio.sdk.ui.settings;

import android.content.Context;
import com.galsalio.sdk.config.GalsalioConfiguration;

// SKELETON
public class SecretSettingsActivity {
    /** Developer settings that override the configuration at start. */
    public static final String PREFS_NAME = "galsalio_secret_settings";
    /** The server's WebSocket address, replacing the environment's. */
    public static final String KEY_SERVER_URL = "server_url";
    public static void copySettingsToConfig(Context p0, GalsalioConfiguration p1) {
    }
}
