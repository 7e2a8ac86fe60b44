package com.galsalio.android.recorder;

import android.net.Uri;
import com.galsalio.sdk.data.fx.IAudioEffect;
import com.galsalio.sdk.utils.IAudioDebuggerImpl;

// SKELETON
public interface IAudioPlayer {
    void destroy();
    void playAudio(Uri p0);
    void setDebugger(IAudioDebuggerImpl p0);
    void setEffect(IAudioEffect p0);
    void setTempAudioPath(String p0);
    void stopAudio();

    public interface AudioPlayerListener {
        void onAudioError(AudioError p0);
        void onAudioPlaybackFinished();
        void onAudioPlaybackStarted();
    }
}
