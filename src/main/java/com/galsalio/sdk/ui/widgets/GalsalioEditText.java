/*
 * Adds nothing to EditText; the three constructors pass straight through, so the type can be named
 * in layouts and inflated with attributes and a default style.
 */
package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The editable video title of a list card.
 */
public class GalsalioEditText extends EditText {

    public GalsalioEditText(Context context) {
        super(context);
    }

    public GalsalioEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalsalioEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
