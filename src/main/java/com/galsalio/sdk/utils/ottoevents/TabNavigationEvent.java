/*
 * Carries a single tab position as a public int, with no range check.
 */
package com.galsalio.sdk.utils.ottoevents;

public class TabNavigationEvent {

    public int tabPosition;

    public TabNavigationEvent(int pos) {
        this.tabPosition = pos;
    }

}
