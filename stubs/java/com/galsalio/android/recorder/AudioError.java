// Stands in for the recorder library of the SDK's maker (com.galsalio.android.recorder), which no
// registry serves: the error that the player reports.
package com.galsalio.android.recorder;

/** Why playback failed: a code and the cause's message. */
public class AudioError {
    public static final int ERROR_FILE = 1;
    public static final int ERROR_PLAYBACK = 2;

    public final int code;
    public final String message;

    public AudioError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AudioError " + code + ": " + message;
    }
}
