/*
 * show() fades the view in over 200 ms and posts mHideRunnable for 3000 ms later. That runnable
 * fades the view out over 200 ms and then sets it GONE. hideImmediately cancels both and hides the
 * view at once.
 */
package com.galsalio.sdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tooltip bubble: show() fades it in and it fades out again by itself after a few seconds.
 */
public class TooltipTextView extends TextView {

    private static final long SHOW_DURATION_MS = 3000;
    private static final long FADE_DURATION_MS = 200;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // withEndAction runs only if the fade ends normally, so a show() that cancels the fade
            // is not undone by setting GONE.
            animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        }
    };

    public TooltipTextView(Context context) {
        super(context);
    }

    public TooltipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TooltipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Showing again while shown restarts the time until it hides.
     */
    public void show() {
        removeCallbacks(mHideRunnable);
        animate().cancel();
        // Alpha is reset so the fade-in always starts from transparent, even when show() is called
        // during a fade-out.
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_DURATION_MS);
        postDelayed(mHideRunnable, SHOW_DURATION_MS);
    }

    public void hideImmediately() {
        // Alpha is left as it was; the next show() resets it.
        removeCallbacks(mHideRunnable);
        animate().cancel();
        setVisibility(GONE);
    }
}
