/*
 * Holds one recording's file name, its level readings and its length in milliseconds.
 */
package com.galsalio.sdk.models.job;

/**
 * A recorded audio file with its length and its levels (one value per level reading, used to
 * animate while recording).
 */
public class AudioData {

    public String filename;
    /**
     * The array is kept by reference, so later changes to it show through this object.
     */
    public double[] levels;
    public int durationMillis;

    public AudioData(String filename, double[] levels, int durationMillis) {
        this.filename = filename;
        this.levels = levels;
        this.durationMillis = durationMillis;
    }
}
