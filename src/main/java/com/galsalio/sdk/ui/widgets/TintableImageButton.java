package com.galsalio.sdk.ui.widgets;

import android.content.Context;

// SKELETON
public class TintableImageButton extends android.widget.ImageButton {
    public TintableImageButton(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
