package com.galsalio.sdk.utils.ottoevents;

// SKELETON
public class ResetMicrophoneEvent {
    public ResetMicrophoneEvent() {
    }
}
