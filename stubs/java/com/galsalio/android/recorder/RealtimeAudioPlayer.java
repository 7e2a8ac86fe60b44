package com.galsalio.android.recorder;

import android.net.Uri;
import com.galsalio.sdk.controller.AudioController;
import com.galsalio.sdk.data.fx.IAudioEffect;
import com.galsalio.sdk.utils.IAudioDebuggerImpl;

// SKELETON
public class RealtimeAudioPlayer implements IAudioPlayer {
    public RealtimeAudioPlayer(AudioController p0) {
    }
    public void destroy() {
    }
    public void playAudio(Uri p0) {
    }
    public void setDebugger(IAudioDebuggerImpl p0) {
    }
    public void setEffect(IAudioEffect p0) {
    }
    public void setTempAudioPath(String p0) {
    }
    public void stopAudio() {
    }
}
