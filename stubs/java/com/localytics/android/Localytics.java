package com.localytics.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Localytics analytics SDK (com.localytics.android.Localytics): logs what it is
 * given and keeps the custom dimensions and push registration id; sessions are opened by
 * {@link LocalyticsActivityLifecycleCallbacks}. Nothing is sent anywhere.
 */
public class Localytics {

    static final String TAG = "Localytics";
    private static final String PREFS = "localytics_stand_in";

    private static final List<AnalyticsListenerAdapter> sListeners = new ArrayList<>();
    private static final Map<Integer, String> sDimensions = new HashMap<>();
    private static String sPushRegistrationId;
    private static boolean sSessionOpen;

    public static void integrate(Context context, String appKey) {
        // This stub only logs, whereas the Localytics SDK's integrate sets the SDK up with the app
        // key to collect and upload data.
        Log.i(TAG, "integrate appKey=" + appKey);
    }

    public static synchronized void addAnalyticsListener(AnalyticsListenerAdapter listener) {
        sListeners.add(listener);
    }

    public static synchronized void setCustomDimension(int dimension, String value) {
        Log.i(TAG, "setCustomDimension " + dimension + "=" + value);
        sDimensions.put(dimension, value);
    }

    public static synchronized String getCustomDimension(int dimension) {
        return sDimensions.get(dimension);
    }

    public static synchronized void setPushRegistrationId(String registrationId) {
        Log.i(TAG, "setPushRegistrationId " + registrationId);
        sPushRegistrationId = registrationId;
    }

    public static synchronized String getPushRegistrationId() {
        return sPushRegistrationId;
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        // This stub only logs, whereas Localytics records the event for upload.
        Log.i(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void handlePushNotificationReceived(Intent intent) {
        Log.i(TAG, "handlePushNotificationReceived ll=" + intent.getStringExtra("ll"));
    }

    static void handlePushNotificationOpened(Intent intent) {
        Log.i(TAG, "handlePushNotificationOpened ll=" + intent.getStringExtra("ll"));
    }

    /** Opens a session unless one is open; the listeners hear whether it is the install's first or follows an upgrade. */
    static void openSession(Context context, String appVersion) {
        List<AnalyticsListenerAdapter> listeners;
        boolean first;
        boolean upgrade;
        synchronized (Localytics.class) {
            if (sSessionOpen) {
                return;
            }
            sSessionOpen = true;
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String lastVersion = prefs.getString("app_version", null);
            first = lastVersion == null;
            upgrade = !first && !lastVersion.equals(appVersion);
            prefs.edit().putString("app_version", appVersion).apply();
            listeners = new ArrayList<>(sListeners);
        }
        Log.i(TAG, "open session first=" + first + " upgrade=" + upgrade);
        for (AnalyticsListenerAdapter l : listeners) {
            l.localyticsSessionWillOpen(first, upgrade, false);
        }
    }

    static synchronized void closeSession() {
        if (sSessionOpen) {
            Log.i(TAG, "close session");
            sSessionOpen = false;
        }
    }
}
