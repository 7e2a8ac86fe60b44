package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.view.View;
import com.galsalio.sdk.models.job.AudioData;

// SKELETON
public class AudioLevelView extends android.view.View {
    public void addLevel(double p0) {
    }
    public void clear() {
    }
    public double[] getRecordedLevels() {
        return null;
    }
    public void resume(AudioData p0) {
    }
    public void setColors(int p0, int p1, int p2) {
    }
    public void startRecording() {
    }
    public void stopRecording() {
    }
    public AudioLevelView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
