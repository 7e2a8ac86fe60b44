package io.fabric.sdk.android;

import android.content.Context;
import com.crashlytics.android.Crashlytics;

// SKELETON
public class Fabric {
    public static void with(Context p0, Crashlytics p1) {
    }
}
