package com.galsalio.sdk.config;

import android.content.Context;

// SKELETON
public class ZCamInstallation {
    public static String id(Context p0) {
        return null;
    }
}
