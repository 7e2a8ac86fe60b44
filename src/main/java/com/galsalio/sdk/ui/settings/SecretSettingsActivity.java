package com.galsalio.sdk.ui.settings;

import android.content.Context;
import com.galsalio.sdk.config.GalsalioConfiguration;

// SKELETON
public class SecretSettingsActivity {
    public static void copySettingsToConfig(Context p0, GalsalioConfiguration p1) {
    }
}
