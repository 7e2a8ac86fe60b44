package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting kit (com.crashlytics.android.Crashlytics): its
 * core writes the log lines and exceptions it is given to the device log. Nothing is sent anywhere.
 */
public class Crashlytics {

    private static Crashlytics sInstance;

    public final Core core = new Core();

    public Crashlytics() {
    }

    /** The kit started with Fabric.with, or a new one. */
    public static synchronized Crashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new Crashlytics();
        }
        return sInstance;
    }

    public static synchronized void setInstance(Crashlytics kit) {
        sInstance = kit;
    }

    public static class Core {
        public void log(int level, String tag, String msg) {
            Log.println(level, tag, String.valueOf(msg));
        }

        public void logException(Throwable t) {
            Log.e("Crashlytics", "logException", t);
        }
    }
}
