/*
 * Adds levels to mLevels only between startRecording and stopRecording or clear; resume replaces
 * them from AudioData, and getRecordedLevels copies them out. onDraw draws a base line through the
 * middle of the padded area. It then draws one bar per level from the right edge leftwards, newest
 * first, as many as fit. While recording, the newest bar uses its own paint.
 */
package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsalio.sdk.models.job.AudioData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the audio levels of a recording as bars along a base line, the newest on the right. The
 * levels added while recording are kept, so they can be stored with the recorded audio and shown
 * again through resume.
 */
public class AudioLevelView extends View {

    /**
     * Kept oldest first, and grows for as long as recording lasts, though onDraw shows only the
     * newest bars that fit.
     */
    private final List<Double> mLevels = new ArrayList<>();
    private final Paint mLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBaseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bars are 3 dp wide with 1 dp gaps: at density 2 that is 6 px and 2 px.
     */
    private final float mBarWidth;
    private final float mBarGap;
    private boolean mIsRecording;

    /**
     * Only this constructor exists, so the view can only be built with an AttributeSet, as layout
     * inflation does.
     */
    public AudioLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBarWidth = 3 * density;
        mBarGap = density;
        mBaseLinePaint.setStrokeWidth(density);
        setColors(Color.WHITE, Color.WHITE, Color.WHITE);
    }

    /**
     * @param levelColor        bars of the levels recorded so far
     * @param currentLevelColor the newest bar while recording
     * @param baseLineColor     the line the bars stand on
     */
    public void setColors(int levelColor, int currentLevelColor, int baseLineColor) {
        mLevelPaint.setColor(levelColor);
        mCurrentLevelPaint.setColor(currentLevelColor);
        mBaseLinePaint.setColor(baseLineColor);
        invalidate();
    }

    /** Shows the levels stored with the audio, or none. */
    public void resume(AudioData audio) {
        mLevels.clear();
        // A null audio or null levels leaves the view empty.
        if (audio != null && audio.levels != null) {
            for (double level : audio.levels) {
                mLevels.add(level);
            }
        }
        invalidate();
    }

    /**
     * Keeps the existing levels, so recording after resume appends to them.
     */
    public void startRecording() {
        mIsRecording = true;
        invalidate();
    }

    /** Levels that arrive while not recording are ignored. */
    public void addLevel(double level) {
        if (mIsRecording) {
            mLevels.add(level);
            invalidate();
        }
    }

    public double[] getRecordedLevels() {
        // Returns a fresh array on each call, including levels loaded by resume.
        double[] levels = new double[mLevels.size()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = mLevels.get(i);
        }
        return levels;
    }

    public void stopRecording() {
        mIsRecording = false;
        invalidate();
    }

    public void clear() {
        mIsRecording = false;
        mLevels.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float baseLine = getPaddingTop() + height / 2;
        canvas.drawLine(getPaddingLeft(), baseLine, getPaddingLeft() + width, baseLine, mBaseLinePaint);

        // Bars are scaled to the loudest level so far, so any level range fills the height.
        double max = 0;
        for (double level : mLevels) {
            max = Math.max(max, Math.abs(level));
        }
        // With no levels, or only zeros, just the base line is drawn; returning here also avoids
        // dividing by zero.
        if (max == 0) {
            return;
        }
        // Counts the bars that fit: with 6 px bars and 2 px gaps, a 400 px width shows 50, the
        // newest 50 levels.
        int visible = Math.min(mLevels.size(), (int) (width / (mBarWidth + mBarGap)));
        float right = getPaddingLeft() + width;
        for (int i = 0; i < visible; i++) {
            int index = mLevels.size() - 1 - i;
            // Half the bar height is taken relative to the loudest level: with max 0.8 and a level
            // of 0.4, half is height/4. The bar then spans half the height, centred on the base
            // line.
            float half = (float) (Math.abs(mLevels.get(index)) / max) * height / 2;
            float left = right - mBarWidth;
            Paint paint = (mIsRecording && i == 0) ? mCurrentLevelPaint : mLevelPaint;
            canvas.drawRect(left, baseLine - half, right, baseLine + half, paint);
            right = left - mBarGap;
        }
    }
}
