package com.localytics.android;

/**
 * Stand-in for the Localytics SDK's AnalyticsListenerAdapter: session callbacks that do nothing
 * until overridden.
 */
public class AnalyticsListenerAdapter {

    public AnalyticsListenerAdapter() {
    }

    public void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
    }
}
