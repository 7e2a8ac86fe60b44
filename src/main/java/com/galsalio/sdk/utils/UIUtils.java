package com.galsalio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

// SKELETON
public class UIUtils {
    public static void closeKeyBoard(FragmentActivity p0) {
    }
    public static int convertDip2Pixels(Context p0, int p1) {
        return 0;
    }
    public static void setFullScreenMode(Activity p0) {
    }
    public static void setViewSize(View p0, int p1, int p2) {
    }
    public static void setVisibleOrGone(View p0, boolean p1) {
    }
}
