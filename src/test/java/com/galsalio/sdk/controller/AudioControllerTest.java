/*
 * Drives an AudioController through record, stop and cancel, with TestVoice feeding a tone into
 * Robolectric's AudioRecord shadow and AppHost running the app. setUp installs the voice,
 * initialises the SDK context, then initialises the controller and adds a listener that collects
 * every AudioEvent. tearDown removes the listener and clears the shared context so the next test
 * starts fresh. recordFor is the common path: start recording, let time and sound pass, stop or
 * cancel, then return the final event. The last test checks that removing one listener leaves the
 * controller subscribed to the microphone-reset bus event.
 */
package com.galsalio.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.utils.ottoevents.ResetMicrophoneEvent;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Recording through the recorder: stop keeps the recording, cancel drops it. */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    private final AppHost host = new AppHost();
    /**
     * Every event the listener hears; it is cleared at the start of each recording, so the last
     * entry belongs to that recording.
     */
    private final List<AudioController.AudioEvent> events = new ArrayList<>();
    private final AudioController.AudioEventListener listener = (controller, event) -> events.add(event);
    private AudioController audio;
    private TestVoice voice;

    @Before
    public void setUp() {
        voice = TestVoice.install();
        Galsalio2Init.init(host.app, true);
        audio = new AudioController();
        audio.init(host.app, GalsalioContext.config());
        audio.addListener(listener);
    }

    @After
    public void tearDown() {
        audio.removeListener(listener);
        GalsalioContext.clearInstance();
    }

    private AudioController.AudioEvent recordFor(long millis, boolean cancel) {
        events.clear();
        // Sound is counted from here, so the second recording is not satisfied by samples from the
        // first.
        long before = voice.millisDelivered();
        audio.record();
        assertTrue("recording did not start", host.runUntil(audio::isRecording, 5000));
        host.runFor(millis);
        // on a busy machine the recorder reads behind the clock: stop once it has that much sound
        assertTrue("no sound", host.runUntil(() -> voice.millisDelivered() - before >= millis, 5000));
        if (cancel) {
            audio.cancelRecord();
        } else {
            audio.stopRecord();
        }
        // Waiting on isProcessing rather than isRecording gives the controller time to finish the
        // file and send its stop event.
        assertTrue("recording did not stop", host.runUntil(() -> !audio.isProcessing(), 5000));
        AudioController.AudioEvent stop = events.get(events.size() - 1);
        assertEquals(AudioController.AudioEvent.EventType.RECORD_STOP, stop.type);
        return stop;
    }

    @Test
    public void stopKeepsTheRecordedFileAndCancelDropsIt() throws Exception {
        AudioController.AudioEvent stop = recordFor(400, false);

        assertTrue(stop.success);
        assertFalse(stop.cancelledByUser);
        assertTrue(audio.hasRecording());
        assertTrue(stop.recordedAudio.durationMillis >= 400);
        assertTrue("no level of the voice", events.stream().anyMatch(
                e -> e.type == AudioController.AudioEvent.EventType.AUDIO_LEVEL && e.level > 0.1));
        File file = new File(stop.recordedAudio.filename);
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[4];
            wav.readFully(riff);
            assertEquals("RIFF", new String(riff, "US-ASCII"));
            // In a 44-byte WAV header the data chunk size sits at byte 40, little-endian, hence
            // Integer.reverseBytes on the big-endian readInt.
            wav.seek(40);
            int dataBytes = Integer.reverseBytes(wav.readInt());
            // The data size must match the file length minus the 44-byte header exactly.
            assertEquals(file.length() - 44, dataBytes);
            // at least the 0.4 s recorded, 16-bit mono at 44.1 kHz
            assertTrue(dataBytes >= 44100 * 2 * 4 / 10);
        }

        // A cancelled recording still ends with RECORD_STOP, but with success false and the
        // recording dropped.
        stop = recordFor(100, true);

        assertFalse(stop.success);
        assertTrue(stop.cancelledByUser);
        assertFalse(audio.hasRecording());
    }

    /** Removing one of two listeners keeps the controller hearing the microphone reset. */
    @Test
    public void removingOneListenerKeepsTheMicrophoneReset() {
        // A second listener is added and removed at once; this must not unsubscribe the controller
        // from the bus.
        AudioController.AudioEventListener other = (controller, event) -> { };
        audio.addListener(other);
        audio.removeListener(other);
        audio.record();
        assertTrue("recording did not start", host.runUntil(audio::isRecording, 5000));

        GalsalioContext.getInstance().getBusInstance().post(new ResetMicrophoneEvent());

        // The reset event has to end the recording within 5 s.
        assertTrue("recording goes on", host.runUntil(() -> !audio.isRecording(), 5000));
    }
}
