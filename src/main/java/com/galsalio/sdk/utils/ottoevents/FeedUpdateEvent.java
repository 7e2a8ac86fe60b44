/*
 * Empty marker class whose type alone is the message; it has no fields.
 */
package com.galsalio.sdk.utils.ottoevents;

public class FeedUpdateEvent {

    public FeedUpdateEvent() {}
}
