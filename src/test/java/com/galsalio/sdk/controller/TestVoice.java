/*
 * Feeds Robolectric's AudioRecord shadow a 440 Hz sine tone and counts the samples, so a test can
 * see how much sound has been delivered. install registers the instance as the shadow's source,
 * and each read sleeps for the real duration of the samples it returns.
 */
package com.galsalio.sdk.controller;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone for Robolectric's AudioRecord shadow: a 440 Hz tone delivered at the pace of a real
 * microphone, so a recording lasts as long as the test lets it.
 */
public class TestVoice implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 44100;
    /**
     * Samples delivered so far; it is volatile because the test thread reads it while the
     * recorder's thread advances it.
     */
    private volatile long mSample;

    public static TestVoice install() {
        TestVoice voice = new TestVoice();
        ShadowAudioRecord.setSource(voice);
        return voice;
    }

    /** How much sound the microphone has given so far. */
    public long millisDelivered() {
        // For example, 17640 samples give 17640 * 1000 / 44100 = 400 ms.
        return mSample * 1000 / RATE;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        try {
            // The sleep keeps the pace of a real microphone: a read of 4410 shorts sleeps 100 ms.
            Thread.sleep(sizeInShorts * 1000L / RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < sizeInShorts; i++, mSample++) {
            // Amplitude 8000 of the 32767 a short can hold; the phase follows mSample, so the tone
            // continues smoothly across reads.
            audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample / RATE));
        }
        return sizeInShorts;
    }
}
