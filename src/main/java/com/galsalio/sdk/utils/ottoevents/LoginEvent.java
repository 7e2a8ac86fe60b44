/*
 * Empty marker class: its type alone is the message, with no payload.
 */
package com.galsalio.sdk.utils.ottoevents;

public class LoginEvent {
    public LoginEvent() {
    }
}
