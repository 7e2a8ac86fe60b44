// Stands in for the recorder library of the SDK's maker (com.galsalio.android.recorder), which no
// registry serves: a working voice recorder on android.media.AudioRecord.
package com.galsalio.android.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One recording: reads 16-bit mono PCM from the microphone on its own thread and writes it into a
 * WAV file. Start, levels (RMS, 0..1), seconds left and the stop with the file are reported to the
 * listener on the main thread. A recording ends by {@link #stop()} or after
 * {@link #MAX_RECORD_SECONDS}.
 */
public class Recorder implements Runnable {
    private static final String TAG = "Recorder";

    public static final int SAMPLE_RATE = 44100;
    public static final int MAX_RECORD_SECONDS = 30;

    public static final int ERROR_INIT = 1;
    public static final int ERROR_START = 2;
    public static final int ERROR_FILE = 3;

    /** Callbacks of a recording, all on the main thread. */
    public interface OnRecordListener {
        void onAudioCaptureStopped();
        void onLevelMeterUpdate(double level);
        void onRecordError(int errorCode);
        void onRecordPositionUpdate(int secondsUntilEnd);
        void onRecordStarted();
        void onRecordStopped(String fileUri);
    }

    private final OnRecordListener mListener;
    private final String mFileName;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopRequested;
    private Thread mThread;

    Recorder(OnRecordListener listener, String fileName) {
        mListener = listener;
        mFileName = fileName;
    }

    void start() {
        mThread = new Thread(this, "Recorder");
        mThread.start();
    }

    void stop() {
        mStopRequested = true;
    }

    boolean isRunning() {
        return mThread != null && mThread.isAlive() && !mStopRequested;
    }

    @Override
    public void run() {
        int chunk = SAMPLE_RATE / 20; // 50 ms per read
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, chunk * 4));
        } catch (RuntimeException e) {
            Log.e(TAG, "AudioRecord could not be created", e);
            postError(ERROR_INIT);
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            postError(ERROR_INIT);
            return;
        }

        RandomAccessFile out;
        try {
            out = new RandomAccessFile(mFileName, "rw");
            out.setLength(0);
            out.write(new byte[44]); // header, written when the length is known
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + mFileName, e);
            record.release();
            postError(ERROR_FILE);
            return;
        }

        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            close(out);
            postError(ERROR_START);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordStarted();
            }
        });

        short[] samples = new short[chunk];
        byte[] bytes = new byte[chunk * 2];
        long total = 0;
        long maxSamples = (long) SAMPLE_RATE * MAX_RECORD_SECONDS;
        int lastSecondsLeft = MAX_RECORD_SECONDS;
        boolean ok = true;
        try {
            while (!mStopRequested && total < maxSamples) {
                int n = record.read(samples, 0, (int) Math.min(chunk, maxSamples - total));
                if (n < 0) {
                    Log.e(TAG, "read failed " + n);
                    ok = false;
                    break;
                }
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    sum += (double) samples[i] * samples[i];
                }
                out.write(bytes, 0, n * 2);
                total += n;

                final double level = n == 0 ? 0 : Math.sqrt(sum / n) / 32768.0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onLevelMeterUpdate(level);
                    }
                });
                final int secondsLeft = MAX_RECORD_SECONDS - (int) (total / SAMPLE_RATE);
                if (secondsLeft != lastSecondsLeft) {
                    lastSecondsLeft = secondsLeft;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRecordPositionUpdate(secondsLeft);
                        }
                    });
                }
            }
            record.stop();
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAudioCaptureStopped();
                }
            });
            writeWavHeader(out, SAMPLE_RATE, total * 2);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + mFileName, e);
            ok = false;
        } finally {
            record.release();
            close(out);
        }

        final String file = ok ? mFileName : null;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordStopped(file);
            }
        });
    }

    /** RIFF/WAVE header of 16-bit mono PCM. */
    static void writeWavHeader(RandomAccessFile out, int sampleRate, long dataBytes)
            throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(sampleRate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    private static void close(RandomAccessFile out) {
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private void postError(final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordError(code);
            }
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}
