/*
 * Pairs a follow or unfollow action with the username it concerns, and stores both as given in
 * public fields.
 */
package com.galsalio.sdk.utils.ottoevents;

public class FollowNotifEvent {
    public String username;
    public EventType type;

    public enum EventType {
        FOLLOW,
        UNFOLLOW,
    }

    public FollowNotifEvent(EventType type, String username) {
        this.type = type;
        this.username = username;
    }
}
