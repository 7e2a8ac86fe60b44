package com.localytics.android;

import android.content.Context;
import android.content.Intent;
import java.util.Map;

// SKELETON
public class Localytics {
    public static void addAnalyticsListener(AnalyticsListenerAdapter p0) {
    }
    public static void handlePushNotificationReceived(Intent p0) {
    }
    public static void integrate(Context p0, String p1) {
    }
    public static void setCustomDimension(int p0, String p1) {
    }
    public static void setPushRegistrationId(String p0) {
    }
    public static void tagEvent(String p0, Map<String,String> p1) {
    }
}
