/*
 * Stacks a word over an image button in one frame and ties the word to the button's visibility.
 * The first child is the button. Every other child is drawn only while the button is VISIBLE. The
 * whole frame measures 0x0 once the button is GONE.
 */
package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that lays the word of an image button (its second child) over the button (its first
 * child). The word shows only while the button shows, and the frame takes no room while the
 * button is gone, so that hiding the button hides its word. The word takes none of the taps.
 */
public class WordedButtonFrame extends FrameLayout {

    public WordedButtonFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getChildAt(0) is read without a check, so the frame needs at least one child. When the
        // button is GONE, the children are not measured at all.
        if (getChildAt(0).getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The button itself always goes to super. Any other child is drawn only while the button
        // is VISIBLE, so an INVISIBLE button also hides its word.
        return (child == getChildAt(0) || getChildAt(0).getVisibility() == VISIBLE)
                && super.drawChild(canvas, child, drawingTime);
    }
}
