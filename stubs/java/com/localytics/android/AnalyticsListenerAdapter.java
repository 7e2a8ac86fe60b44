package com.localytics.android;

// SKELETON
public class AnalyticsListenerAdapter {
    public AnalyticsListenerAdapter() {
    }
    public void localyticsSessionWillOpen(boolean p0, boolean p1, boolean p2) {
    }
}
