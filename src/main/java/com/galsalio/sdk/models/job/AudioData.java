package com.galsalio.sdk.models.job;

// SKELETON
public class AudioData {
    public AudioData(String p0, double[] p1, int p2) {
    }
    public int durationMillis;
    public String filename;
    public double[] levels;
}
