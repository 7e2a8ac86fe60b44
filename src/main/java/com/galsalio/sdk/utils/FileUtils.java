package com.galsalio.sdk.utils;

import android.content.Context;

// SKELETON
public class FileUtils {
    public static boolean isURIExists(Context p0, String p1) {
        return false;
    }
}
