package com.galsalio.sdk.utils;

import android.content.Context;

// SKELETON
public class TimeAgo {
    public static String getTimeAgo(long p0, Context p1) {
        return null;
    }
}
