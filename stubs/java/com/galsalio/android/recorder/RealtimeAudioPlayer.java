// Stands in for the recorder library of the SDK's maker (com.galsalio.android.recorder), which no
// registry serves: plays a recording through android.media.AudioTrack with the effect applied.
package com.galsalio.android.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galsalio.sdk.data.fx.IAudioEffect;
import com.galsalio.sdk.models.job.EffectType;
import com.galsalio.sdk.utils.IAudioDebuggerImpl;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a 16-bit PCM WAV file on its own thread. A pitch-shift effect of level L (in octaves)
 * resamples the voice by 2^L while it plays; what is heard is also written to the temp audio file.
 * Start, end and errors reach the listener on the main thread.
 */
public class RealtimeAudioPlayer implements IAudioPlayer {
    private static final String TAG = "RealtimeAudioPlayer";

    private final AudioPlayerListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IAudioEffect mEffect;
    private IAudioDebuggerImpl mDebugger;
    private String mTempAudioPath;
    private volatile Thread mPlayback;

    public RealtimeAudioPlayer(AudioPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setEffect(IAudioEffect effect) {
        mEffect = effect;
    }

    @Override
    public void setDebugger(IAudioDebuggerImpl debugger) {
        mDebugger = debugger;
    }

    @Override
    public void setTempAudioPath(String path) {
        mTempAudioPath = path;
    }

    @Override
    public void playAudio(final Uri audio) {
        stopAudio();
        final float ratio = mEffect != null && mEffect.getType() == EffectType.PITCH_SHIFT
                ? (float) Math.pow(2, mEffect.getLevel()) : 1f;
        final String tempPath = mTempAudioPath;
        Log.i(TAG, "playAudio " + audio + " ratio=" + ratio + " debugger=" + (mDebugger != null));
        Thread playback = new Thread("RealtimeAudioPlayer") {
            @Override
            public void run() {
                play(this, audio.getPath(), ratio, tempPath);
            }
        };
        mPlayback = playback;
        playback.start();
    }

    @Override
    public void stopAudio() {
        mPlayback = null;
    }

    @Override
    public void destroy() {
        stopAudio();
    }

    private void play(Thread self, String path, float ratio, String tempPath) {
        short[] voice;
        int sampleRate;
        try {
            RandomAccessFile in = new RandomAccessFile(path, "r");
            try {
                in.seek(24);
                sampleRate = Integer.reverseBytes(in.readInt());
                int dataBytes = (int) in.length() - 44;
                byte[] bytes = new byte[Math.max(dataBytes, 0)];
                in.seek(44);
                in.readFully(bytes);
                voice = new short[bytes.length / 2];
                for (int i = 0; i < voice.length; i++) {
                    voice[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path, e);
            postError(new AudioError(AudioError.ERROR_FILE, e.getMessage()));
            return;
        }

        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
            track.play();
        } catch (RuntimeException e) {
            Log.e(TAG, "AudioTrack failed", e);
            postError(new AudioError(AudioError.ERROR_PLAYBACK, e.getMessage()));
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAudioPlaybackStarted();
            }
        });

        RandomAccessFile temp = null;
        try {
            if (tempPath != null) {
                temp = new RandomAccessFile(tempPath, "rw");
                temp.setLength(0);
                temp.write(new byte[44]);
            }
            int outLength = (int) (voice.length / ratio);
            short[] chunk = new short[2048];
            byte[] chunkBytes = new byte[chunk.length * 2];
            int written = 0;
            while (written < outLength && mPlayback == self) {
                int n = Math.min(chunk.length, outLength - written);
                for (int i = 0; i < n; i++) {
                    // linear interpolation between the two source samples around the new position
                    float pos = (written + i) * ratio;
                    int index = (int) pos;
                    int next = Math.min(index + 1, voice.length - 1);
                    float frac = pos - index;
                    chunk[i] = (short) (voice[index] * (1 - frac) + voice[next] * frac);
                    chunkBytes[2 * i] = (byte) chunk[i];
                    chunkBytes[2 * i + 1] = (byte) (chunk[i] >> 8);
                }
                track.write(chunk, 0, n);
                if (temp != null) {
                    temp.write(chunkBytes, 0, n * 2);
                }
                written += n;
            }
            if (temp != null) {
                Recorder.writeWavHeader(temp, sampleRate, written * 2L);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write temp audio " + tempPath, e);
        } finally {
            track.stop();
            track.release();
            if (temp != null) {
                try {
                    temp.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAudioPlaybackFinished();
            }
        });
    }

    private void postError(final AudioError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAudioError(error);
            }
        });
    }
}
