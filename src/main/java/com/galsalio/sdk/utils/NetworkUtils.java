package com.galsalio.sdk.utils;

import android.support.v4.app.FragmentActivity;

// SKELETON
public class NetworkUtils {
    public static boolean isNetworkAvailable(FragmentActivity p0) {
        return false;
    }
}
