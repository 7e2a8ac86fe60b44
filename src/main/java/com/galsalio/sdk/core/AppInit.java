package com.galsalio.sdk.core;

import android.content.Context;
import com.galsalio.sdk.config.GalsalioConfiguration;

// SKELETON
public class AppInit {
    public AppInit() {
    }
    public static String TAG;
    public static String getVersion(Context p0) {
        return null;
    }
    public static GalsalioConfiguration initConfig(Context p0, String p1, EnvData p2) {
        return null;
    }
    public static void initConstants(Context p0) {
    }
    public static void logGreeting(Context p0, GalsalioConfiguration p1) {
    }
}
