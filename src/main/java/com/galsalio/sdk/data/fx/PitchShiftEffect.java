/*
 * Keeps a pitch level and the path of the recording the effect was last prepared against; a
 * non-null path is all that makes it ready. The expected order is to register a listener first and
 * then call prepareEffectIfNecessary. A successful prepare fires that listener once and then drops
 * it.
 */
package com.galsalio.sdk.data.fx;

import android.content.Context;

import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.job.EffectType;

import java.io.File;

/**
 * Shifts the voice's pitch by a level in octaves (0 = unchanged, 1 = one octave up, -1 = one
 * down); the player resamples by 2^level while it plays. It is ready once it has been prepared
 * against an existing recording.
 */
public class PitchShiftEffect implements IAudioEffect {
    private static final String TAG = DefaultLogger.makeLogTag(PitchShiftEffect.class);

    private float mLevel;
    /**
     * Null until a prepare succeeds, and null again after a prepare that found no file;
     * isEffectReady reads only this field.
     */
    private String mPreparedFile;
    private IAudioEffectReadyListener mReadyListener;

    @Override
    public float getLevel() {
        return mLevel;
    }

    @Override
    public void setLevel(float level) {
        mLevel = level;
    }

    @Override
    public EffectType getType() {
        return EffectType.PITCH_SHIFT;
    }

    @Override
    public boolean isEffectReady() {
        return mPreparedFile != null;
    }

    @Override
    public void prepareEffectIfNecessary(Context context, String audioFile) {
        // Preparing the same path again does nothing, so a pending listener is not fired by it.
        // audioFile must not be null, since equals is called on it.
        if (audioFile.equals(mPreparedFile)) {
            return;
        }
        // A missing path or a directory clears the prepared state, but the listener stays
        // registered for a later successful prepare.
        if (!new File(audioFile).isFile()) {
            DefaultLogger.w(TAG, "prepareEffect - no recording at " + audioFile);
            mPreparedFile = null;
            return;
        }
        mPreparedFile = audioFile;
        // A play call that waited for the effect goes on now; the listener is used once.
        if (mReadyListener != null) {
            // The field is cleared before the call, so a listener that registers again from inside
            // onEffectReady is kept for the next prepare.
            IAudioEffectReadyListener listener = mReadyListener;
            mReadyListener = null;
            listener.onEffectReady();
        }
    }

    @Override
    public void setEffectReadyListener(IAudioEffectReadyListener listener) {
        mReadyListener = listener;
    }
}
