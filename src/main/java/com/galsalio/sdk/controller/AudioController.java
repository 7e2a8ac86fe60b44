/*
 * Coordinates voice recording and effect playback while keeping a single state (stopped,
 * recording, loading or playing), so only one action runs at a time. Calls such as record,
 * stopRecord, cancelRecord, play and stopPlayback hand work to the RecorderManager or the
 * IAudioPlayer. Those objects report back through the recorder and player callbacks, which update
 * the state and the stored AudioData and then send an AudioEvent to each registered listener. init
 * must run first, because it creates the recorder manager, player and context that the other
 * methods use; a second init call is ignored. Audio focus is requested before recording or playing
 * and abandoned on stop, and a focus loss stops whatever is running.
 */
package com.galsalio.sdk.controller;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;

import com.squareup.otto.Subscribe;
import com.galsalio.android.recorder.AudioError;
import com.galsalio.android.recorder.IAudioPlayer;
import com.galsalio.android.recorder.RealtimeAudioPlayer;
import com.galsalio.android.recorder.Recorder;
import com.galsalio.android.recorder.RecorderManager;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.data.fx.IAudioEffect;
import com.galsalio.sdk.data.fx.IAudioEffectReadyListener;
import com.galsalio.sdk.data.fx.PitchShiftEffect;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.utils.IAudioDebuggerImpl;
import com.galsalio.sdk.utils.ottoevents.ResetMicrophoneEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller class to manage recording and playback of audio.
 */
public class AudioController implements AudioManager.OnAudioFocusChangeListener, IAudioPlayer.AudioPlayerListener,
        Recorder.OnRecordListener {
    private static final String TAG = DefaultLogger.makeLogTag(AudioController.class);

    /** 
     * Current state of the controller. This controller only allows one
     * action at a time, so it is either recording, playing, or stopped.
     */
    public enum AudioState {
        STOPPED,
        RECORDING,
        LOADING_AUDIO, // Audio load case is used when applying effect.
        PLAYING,
    }

    /** Current state of the AudioController */
    private AudioState mAudioState = AudioState.STOPPED;

    /**
     * When true at init time, a debugger is attached to the player and is started and stopped by
     * the playback callbacks.
     */
    private boolean mDebugMode = false;

    /** Wrapper for recording functionality */
    private RecorderManager mRecorderManager;

    /** Player for handling local audio playback */
    private IAudioPlayer mAudioPlayer;

    /** Current audio is stored here */
    private AudioData mAudioData;

    private Context mContext;

    /** List of event listeners for the controller */
    private List<AudioEventListener> mAudioListeners = new ArrayList<AudioEventListener>();

    /** Filename of temp audio used to play with different effects. */
    private String mTempAudioPath;

    /**
     * Flipped to true if the recording is being canceled. This is passed to
     * listeners so they can differentiate cancel events from good recordings.
     */
    private boolean mIsCancellingRecording;

    /** Time that the latest recording started */
    private long mRecordingStartTime;

    private GalsalioConfiguration mConfig;

    /**
     * Handed to the player in init and replaced only through setEffect, which rejects null, so
     * preprocessAudioEffect can call it without a null check.
     */
    private IAudioEffect mEffect = new PitchShiftEffect();

    private IAudioDebuggerImpl mDebugger;

    /**
     * Initialize the controller with Context to work with and save the filename
     * for the recording.
     * 
     * @param context
     *            Context to use for recording.
     * @param config
     *            GalsalioConfiguration with audio file name.
     */
    public void init(Context context, GalsalioConfiguration config) {
        // mRecorderManager doubles as the "already initialised" marker, so a repeated init keeps
        // the first context, config and player.
        if (mRecorderManager == null) {
            mContext = context;
            mConfig = config;
            mTempAudioPath = config.getTempAudioFile(context);
            mRecorderManager = RecorderManager.getInstance(this);
            mAudioPlayer = new RealtimeAudioPlayer(this);
            mAudioPlayer.setTempAudioPath(mTempAudioPath);
            mAudioPlayer.setEffect(mEffect);

            if (mDebugMode) {
                mDebugger = new IAudioDebuggerImpl(context);
                mAudioPlayer.setDebugger(mDebugger);
            }

            // Registration lets onPermissionResetMicrophoneEvent receive bus events; Otto throws
            // IllegalArgumentException for an object that is already registered, so that case is
            // only logged.
            try {
                GalsalioContext.getInstance().getBusInstance().register(this);
            } catch (IllegalArgumentException e) {
                DefaultLogger.e(TAG, "Could not register for Otto events", e);
            }
        }
    }

    /**
     * Release the controller to clean up any open resources.
     */
    public void release() {
        // Bus unregistration is not done here; it happens in removeListener once the last listener
        // is removed.
        mRecorderManager.pause();
        mAudioPlayer.destroy();
    }

    /**
     * Resume any resources.
     */
    public void resume() {
        mRecorderManager.resume();
    }

    public boolean isRecording() {
        return mAudioState == AudioState.RECORDING;
    }

    public boolean isPlaying() {
        // LOADING_AUDIO counts as playing, so a focus loss while an effect is still preparing also
        // calls stopPlayback.
        return mAudioState == AudioState.LOADING_AUDIO || mAudioState == AudioState.PLAYING;
    }

    public boolean isLoading() {
        return mAudioState == AudioState.LOADING_AUDIO;
    }

    public boolean isProcessing() {
        return mAudioState != AudioState.STOPPED;
    }

    public boolean hasRecording() {
        return mAudioData != null;
    }

    /**
     * Verify that we can get audio focus for our needs.
     * 
     * @return true if we received focus.
     */
    protected boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting focus on the music stream with this controller as the focus listener,
        // so later losses arrive in onAudioFocusChange.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    protected void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Start recording voice locally.
     */
    public void record() {
        // A refused focus request is reported through onRecordError with code 0, so listeners get
        // the same failed RECORD_STOP they get for a recorder error.
        if (!requestAudioFocus()) {
            DefaultLogger.w(TAG, "Could not get audio focus");
            onRecordError(0);
            return;
        }

        deleteOldRecordings();

        // The current time in milliseconds is the recording id the config uses to build the file
        // name, giving each recording its own file.
        String recordingId = Long.toString(System.currentTimeMillis());
        String recordFileName = mConfig.getRecordAudioFile(mContext, recordingId);

        // Cleared here so that a cancel from an earlier recording cannot mark this one as
        // cancelled.
        mIsCancellingRecording = false;
        DefaultLogger.d(
                "AudioTest",
                "creating audio files - " + recordFileName + " / "
                        + Environment.getExternalStorageState() + " / "
                        + mContext.getFilesDir().toString());
        // The state stays unchanged until the recorder calls onRecordStarted, which is where
        // RECORDING is set.
        mRecorderManager.startRecorder(recordFileName);
    }

    private void deleteOldRecordings() {
        try {
            File[] oldRecordings = mConfig.getExistingRecordings(mContext);
            // Any exception, including a NullPointerException from a null array, is caught and
            // logged so that recording still goes ahead.
            for (File f : oldRecordings) {
                DefaultLogger.i(TAG, "deleting file " + f.toString());
                f.delete();
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "Unable to delete old audio files", e);
        }
    }

    public void stopRecord() {
        // The state stays RECORDING until the recorder calls onRecordStopped.
        mRecorderManager.stopRecorder();
        abandonAudioFocus();
    }

    public void cancelRecord() {
        DefaultLogger.d(TAG, "cancelRecord");
        // The flag must be set before stopping, because onRecordStopped reads it to discard the
        // file and mark the event as cancelled by the user.
        mIsCancellingRecording = true;
        stopRecord();
    }

    /**
     * Play last recorded audio.
     */
    public void play() {
        // Does nothing without a stored recording that has a filename.
        if (mAudioData != null && mAudioData.filename != null) {
            play(mAudioData.filename);
        }
    }

    protected void play(final String filename) {
        String effectStr = "no effect";
        if (mEffect != null) {
            effectStr = mEffect.getType() + " ready?=" + mEffect.isEffectReady();
        }
        DefaultLogger.i(TAG, "play - " + filename + "  state=" + mAudioState + "  effect="
                + effectStr);

        // Calls made while recording, loading or already playing are ignored and dispatch no
        // event.
        if (mAudioState == AudioState.STOPPED) {
            if (!requestAudioFocus()) {
                DefaultLogger.w(TAG, "Could not get audio focus");
                // onAudioError(null) resets the state to STOPPED and sends PLAY_ERROR, so a focus
                // refusal looks like a playback error to listeners.
                onAudioError(null);
                return;
            }

            // Listeners get PLAY_LOADING at once; PLAYING is set only later, when the player calls
            // onAudioPlaybackStarted.
            mAudioState = AudioState.LOADING_AUDIO;
            dispatchEvent(AudioEvent.EventType.PLAY_LOADING);

            // If the effect is not ready, playback waits for its ready callback, and the state
            // remains LOADING_AUDIO until then.
            if (mEffect != null && !mEffect.isEffectReady()) {
                mEffect.setEffectReadyListener(new IAudioEffectReadyListener() {

                    @Override
                    public void onEffectReady() {
                        doPlay(filename);
                    }
                });
            }
            else {
                doPlay(filename);
            }
        }
    }

    private void doPlay(final String filename) {
        // play audio through audio player
        mAudioPlayer.playAudio(Uri.parse(filename));
    }

    public void stopPlayback() {
        // Only stops the player and drops focus; the state goes back to STOPPED through the
        // player's finish or error callback.
        mAudioPlayer.stopAudio();
        abandonAudioFocus();
    }

    /**
     * Set the recorded audio data.
     * 
     * @param audioData
     *            Audio data of the voice recording.
     */
    public void setAudioData(AudioData audioData) {
        mAudioData = audioData;
        preprocessAudioEffect();
    }

    public void setEffect(IAudioEffect effect) {
        // Null, and the effect already in use, are ignored, so the effect is never null and an
        // unchanged effect is not prepared again.
        if (effect != null && effect != mEffect) {
            mEffect = effect;
            if (mAudioPlayer != null) {
                mAudioPlayer.setEffect(effect);
            }
            preprocessAudioEffect();
        }
    }

    public IAudioEffect getEffect() {
        return mEffect;
    }

    public void setEffectLevel(float level) {
        if (getEffect() != null) {
            getEffect().setLevel(level);
        }
    }

    public float getEffectLevel() {
        // Returns 0 when there is no effect.
        return (getEffect() == null) ? 0 : getEffect().getLevel();
    }

    private void preprocessAudioEffect() {
        if (mAudioData != null && mAudioData.filename != null) {
            mEffect.prepareEffectIfNecessary(mContext, mAudioData.filename);
        }
    }

    /**
     * A constant 30 seconds, not read from the configuration.
     */
    public int getTotalRecordTimeSeconds() {
        return 30;
    }

    /** 
     * Code for onRecordError event. This is used to notify listeners that the
     * recording could not start due to some hardware error.
     */
    @Override
    public void onRecordError(int errorCode) {
        DefaultLogger.e(TAG, "onRecordError - " + errorCode);
        mAudioState = AudioState.STOPPED;
        // A failed start leaves no recording, so hasRecording and play() report nothing to play.
        mAudioData = null;

        AudioEvent event = new AudioEvent(AudioEvent.EventType.RECORD_STOP);
        event.success = false;
        dispatchEvent(event);
    }

    @Override
    public void onRecordStarted() {
        mRecordingStartTime = System.currentTimeMillis();
        mAudioState = AudioState.RECORDING;
        dispatchEvent(AudioEvent.EventType.RECORD_START);
    }

    @Override
    public void onAudioCaptureStopped() {
        // Do nothing
    }

    @Override
    public void onRecordStopped(String fileUri) {
        DefaultLogger.i(TAG, "onRecordStopped - filename=" + fileUri + " cancelling="
                + mIsCancellingRecording);

        // Elapsed milliseconds since onRecordStarted; for example, a start at 1000 and a stop at
        // 4500 give 3500.
        int recordDuration = (int) (System.currentTimeMillis() - mRecordingStartTime);
        mAudioState = AudioState.STOPPED;
        mAudioPlayer.setTempAudioPath(mTempAudioPath);

        AudioEvent event = new AudioEvent(AudioEvent.EventType.RECORD_STOP);
        // Only a non-null file that was not cancelled becomes the stored recording; otherwise
        // cancelledByUser tells a user cancel apart from a failed recording with no file.
        if (fileUri != null && !mIsCancellingRecording) {
            mAudioData = new AudioData(fileUri, null, recordDuration);
            event.recordedAudio = mAudioData;
            event.success = true;
            // Starts preparing the effect right away, so a later play() is less likely to wait in
            // LOADING_AUDIO.
            preprocessAudioEffect();
        }
        else {
            mAudioData = null;
            event.cancelledByUser = mIsCancellingRecording;
            event.success = false;
        }
        // Reset before dispatch, so a listener that starts a new recording from this event starts
        // with the flag clear.
        mIsCancellingRecording = false;
        dispatchEvent(event);
    }

    @Override
    public void onRecordPositionUpdate(int secondsUntilEnd) {
        AudioEvent event = new AudioEvent(AudioEvent.EventType.RECORD_SECONDS_LEFT);
        event.seconds = secondsUntilEnd;
        dispatchEvent(event);
    }

    @Override
    public void onLevelMeterUpdate(double sample) {
        AudioEvent event = new AudioEvent(AudioEvent.EventType.AUDIO_LEVEL);
        event.level = sample;
        dispatchEvent(event);
    }

    @Override
    public void onAudioPlaybackStarted() {
        DefaultLogger.i(TAG, "onAudioPlaybackStarted");
        if (mDebugMode && mDebugger != null) {
            mDebugger.start();
        }
        mAudioState = AudioState.PLAYING;
        dispatchEvent(AudioEvent.EventType.PLAY_START);
    }

    @Override
    public void onAudioPlaybackFinished() {
        DefaultLogger.i(TAG, "onAudioPlaybackFinished");
        if (mDebugMode && mDebugger != null) {
            mDebugger.stop();
        }
        mAudioState = AudioState.STOPPED;
        dispatchEvent(AudioEvent.EventType.PLAY_STOP);
    }

    @Override
    public void onAudioError(AudioError error) {
        // The AudioError itself is not passed on; listeners only see PLAY_ERROR.
        mAudioState = AudioState.STOPPED;
        dispatchEvent(AudioEvent.EventType.PLAY_ERROR);
    }

    public void onMicrophonePlugged() {
        DefaultLogger.d(TAG, "onMicrophonePlugged isrecording=" + isRecording());
        // The recorder is reset whether or not a recording is in progress.
        resetRecorderManager();
    }

    public void resetRecorderManager() {
        if (mRecorderManager != null) {
            mRecorderManager.resetRecorder();
        }
    }

    /**
     * Delivered only while the controller is registered on the bus, that is, from init until the
     * last listener is removed.
     */
    @Subscribe
    public void onPermissionResetMicrophoneEvent(ResetMicrophoneEvent event) {
        resetRecorderManager();
    }

    public AudioData getAudioData() {
        return mAudioData;
    }

    /** Code for event class to send back to observers */
    public static class AudioEvent {

        public enum EventType {
            PLAY_LOADING, PLAY_START, PLAY_STOP,
            RECORD_START, RECORD_STOP, AUDIO_LEVEL, RECORD_SECONDS_LEFT,
            PLAY_ERROR
        };

        /**
         * Only the fields that apply to the event type are set; the rest keep Java defaults
         * (false, null, 0).
         */
        public EventType type;
        public boolean success;
        public AudioData recordedAudio;
        public double level;
        public int seconds;
        public boolean cancelledByUser;

        public AudioEvent(EventType type) {
            this.type = type;
        }

        public String toString() {
            return "[AudioEvent " + type.toString() + " - success=" + success + "]";
        }
    }

    /** Code for listener interface */
    public interface AudioEventListener {
        public void onAudioEvent(AudioController controller, AudioEvent event);
    }

    private void dispatchEvent(AudioEvent.EventType type) {
        dispatchEvent(new AudioEvent(type));
    }

    private void dispatchEvent(AudioEvent event) {
        // Listeners are called one after another in the order they were added, on the calling
        // thread; adding or removing listeners inside onAudioEvent would make the ArrayList
        // iterator throw ConcurrentModificationException.
        for (AudioEventListener listener : mAudioListeners) {
            listener.onAudioEvent(this, event);
        }
    }

    public void addListener(AudioEventListener listener) {
        // A listener that is already registered is not added again, so it gets each event once.
        if (!mAudioListeners.contains(listener)) {
            mAudioListeners.add(listener);
        }
    }

    public void removeListener(AudioEventListener listener) {
        mAudioListeners.remove(listener);
        // Unregisters the controller from the bus once the last listener is gone. A repeat call
        // makes Otto throw IllegalArgumentException, which is logged here.
        if (!mAudioListeners.isEmpty()) {
            return;
        }
        try {
            GalsalioContext.getInstance().getBusInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            DefaultLogger.e(TAG, "Could not unRegister for Otto events", e);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        DefaultLogger.i(TAG, "onAudioFocusChange " + focusChange);
        // Pause the media if focus is gone
        if (focusChange < 0) {
            // Every negative code is a loss (AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT,
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK), so even a loss that allows ducking stops
            // recording and playback, while focus gains are ignored.
            if (isRecording()) {
                stopRecord();
            }

            if (isPlaying()) {
                stopPlayback();
            }
        }
    }
}
