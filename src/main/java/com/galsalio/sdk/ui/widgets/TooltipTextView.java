package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.widget.TextView;

// SKELETON
public class TooltipTextView extends android.widget.TextView {
    public void hideImmediately() {
    }
    public void show() {
    }
    public TooltipTextView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
