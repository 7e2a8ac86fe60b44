/*
 * An event with no data; subscribers react to its type alone.
 */
package com.galsalio.sdk.utils.ottoevents;

/**
 * Posted on the bus when the microphone permission was granted, so that the audio controller sets
 * its recorder up again.
 */
public class ResetMicrophoneEvent {
    public ResetMicrophoneEvent() {
    }
}
