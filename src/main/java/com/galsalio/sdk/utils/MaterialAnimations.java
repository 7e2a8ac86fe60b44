/*
 * Carries one boolean extra from the launching side to the started activity.
 * launchActivityWithTransition reads it to add scene-transition options. The started activity's
 * requestTransitionsAnimations reads it to turn on fade enter and exit transitions. Below API 21
 * every method falls back to a plain start or finish.
 */
package com.galsalio.sdk.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.transition.Fade;
import android.view.Window;

/**
 * Material activity transitions (Android 5.0 and later). An intent marked with
 * {@link #addBundleOptsFlag} starts its activity with a content transition.
 */
public class MaterialAnimations {

    public static final String EXTRA_MATERIAL_TRANSITION = "galsalio.material_transition";

    public static boolean isAnimationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Marks the intent to start its activity with a transition. */
    public static void addBundleOptsFlag(Intent intent) {
        intent.putExtra(EXTRA_MATERIAL_TRANSITION, true);
    }

    /** Turns on content transitions for an activity started with a marked intent; call before its content is set. */
    public static void requestTransitionsAnimations(Activity activity) {
        Intent intent = activity.getIntent();
        // The intent is checked for null before its extra is read. Unmarked activities and
        // activities below API 21 keep their default window.
        if (isAnimationSupported() && intent != null && intent.getBooleanExtra(EXTRA_MATERIAL_TRANSITION, false)) {
            Window window = activity.getWindow();
            // Window.requestFeature throws once content has been added, which is why this must run
            // before setContentView.
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(new Fade());
            window.setExitTransition(new Fade());
        }
    }

    public static void launchActivityWithTransition(Activity activity, Intent intent) {
        if (isAnimationSupported() && intent.getBooleanExtra(EXTRA_MATERIAL_TRANSITION, false)) {
            // The scene-transition options bundle is what lets the window transitions set by
            // requestTransitionsAnimations run.
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public static void finishActivityWithTransition(Activity activity) {
        if (isAnimationSupported()) {
            // On API 21 and later, every activity finishes after its transition, whether its
            // intent was marked or not.
            activity.finishAfterTransition();
        } else {
            activity.finish();
        }
    }
}
