/*
 * Drives a splash-screen text view and progress bar through two calls: onLoadStarted before the
 * load, and onLoadComplete once with its outcome.
 */
package com.galsalio.zboard.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsalio.sdk.ui.intro.IProgressIndicator;
import com.galsalio.zboard.R;

/**
 * Shows the load on the splash screen: a running bar and a line of text while loading, then a
 * full bar, or the failure text without a bar.
 */
public class LoadProgressIndicator implements IProgressIndicator {

    private final TextView mDetails;
    private final ProgressBar mBar;

    public LoadProgressIndicator(TextView details, ProgressBar bar) {
        mDetails = details;
        mBar = bar;
    }

    @Override
    public void onLoadStarted() {
        mDetails.setText(R.string.z2_splash_loading);
        mBar.setVisibility(View.VISIBLE);
        mBar.setIndeterminate(true);
    }

    @Override
    public void onLoadComplete(boolean success) {
        // Indeterminate mode is turned off first so that the progress value set below is what the
        // bar shows.
        mBar.setIndeterminate(false);
        if (success) {
            mDetails.setText(R.string.z2_splash_loaded);
            mBar.setProgress(mBar.getMax());
        } else {
            mDetails.setText(R.string.z2_splash_load_failed);
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            mBar.setVisibility(View.INVISIBLE);
        }
    }
}
