/*
 * Reads android:tint as a ColorStateList once, in the constructor. On every drawable state change
 * it applies the colour for the current state through setColorFilter. The one- and two-argument
 * constructors chain to the three-argument one with defStyle 0.
 */
package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton whose image takes the colour of its android:tint colour list for the current
 * state (selected, pressed, ...), also on platforms where ImageView does not apply a tint list
 * itself. Without a tint the image keeps its own colours.
 */
public class TintableImageButton extends ImageButton {

    private final ColorStateList mTint;

    public TintableImageButton(Context context) {
        this(context, null);
    }

    public TintableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the TypedArray is the position of tint in this one-element array; the
        // TypedArray is recycled right after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.tint}, defStyle, 0);
        mTint = a.getColorStateList(0);
        a.recycle();
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    private void updateTint() {
        // If drawableStateChanged runs from the super constructor, mTint is still null at this
        // point, and nothing is set.
        if (mTint != null) {
            setColorFilter(mTint.getColorForState(getDrawableState(), mTint.getDefaultColor()));
        }
    }
}
