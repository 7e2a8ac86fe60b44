package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK's Fabric.with: starts the given Crashlytics kit.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
        Log.i("Fabric", "with " + context.getPackageName());
        Crashlytics.setInstance(kit);
    }
}
