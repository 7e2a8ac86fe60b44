// Stands in for the recorder library of the SDK's maker (com.galsalio.android.recorder), which no
// registry serves: the player of recordings.
package com.galsalio.android.recorder;

import android.net.Uri;

import com.galsalio.sdk.data.fx.IAudioEffect;
import com.galsalio.sdk.utils.IAudioDebuggerImpl;

/** Plays a recording with the current effect; the listener hears start, end and errors. */
public interface IAudioPlayer {
    void destroy();
    void playAudio(Uri audio);
    void setDebugger(IAudioDebuggerImpl debugger);
    void setEffect(IAudioEffect effect);
    void setTempAudioPath(String path);
    void stopAudio();

    public interface AudioPlayerListener {
        void onAudioError(AudioError error);
        void onAudioPlaybackFinished();
        void onAudioPlaybackStarted();
    }
}
