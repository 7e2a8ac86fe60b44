package com.galsalio.sdk.ui.widgets;

import android.content.Context;

// SKELETON
public class GalsalioEditText extends android.widget.EditText {
    public GalsalioEditText(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
