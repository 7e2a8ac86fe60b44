package com.galsalio.sdk.utils;

import android.app.Activity;
import android.content.Intent;

// SKELETON
public class MaterialAnimations {
    public static void addBundleOptsFlag(Intent p0) {
    }
    public static void finishActivityWithTransition(Activity p0) {
    }
    public static boolean isAnimationSupported() {
        return false;
    }
    public static void launchActivityWithTransition(Activity p0, Intent p1) {
    }
    public static void requestTransitionsAnimations(Activity p0) {
    }
}
