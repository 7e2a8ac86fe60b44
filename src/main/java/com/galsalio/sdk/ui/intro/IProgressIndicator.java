/*
 * Receives the start of the splash's data load and its success flag.
 */
package com.galsalio.sdk.ui.intro;

/**
 * Shows the splash screen's progress while the app data loads.
 */
public interface IProgressIndicator {

    void onLoadStarted();

    void onLoadComplete(boolean success);
}
