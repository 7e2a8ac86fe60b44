/*
 * Tracks which creator screen is current, starting at AUDIO. Each time it changes, every
 * registered listener hears the previous screen, the new one and whether a hardware back press
 * caused the change. The enabled flag is only stored and read here, because changeScreen does not
 * consult it; callers check isChangeScreenEnabled themselves. All state is plain unsynchronized
 * fields.
 */
package com.galsalio.sdk.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * The creator's current screen (recording, background or effects) and the listeners that follow
 * its changes. Screen changes can be switched off, for example while a job is being sent.
 */
public class CreatorNavController {

    private ScreenType mCurrentScreen = ScreenType.AUDIO;
    private boolean mChangeScreenEnabled = true;
    private final List<NavEventListener> mListeners = new ArrayList<NavEventListener>();

    public void addListener(NavEventListener listener) {
        // A listener is added only once, so adding the same object twice leaves one entry and a
        // single removeListener call is enough.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(NavEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners hear only real changes; changing to the current screen does nothing.
     */
    public void changeScreen(ScreenType screen, boolean isHardwareBack) {
        if (screen == mCurrentScreen) {
            return;
        }
        ScreenType prevScreen = mCurrentScreen;
        // The current screen is updated before any listener runs, so getCurrentScreen called
        // inside a callback already returns the new screen.
        mCurrentScreen = screen;
        // Iterating over a copy lets a listener add or remove listeners, itself included, during
        // notification without a ConcurrentModificationException.
        for (NavEventListener listener : new ArrayList<NavEventListener>(mListeners)) {
            listener.onScreenChanged(prevScreen, screen, isHardwareBack);
        }
    }

    public ScreenType getCurrentScreen() {
        return mCurrentScreen;
    }

    public boolean isChangeScreenEnabled() {
        return mChangeScreenEnabled;
    }

    public void setChangeScreenEnabled(boolean enabled) {
        mChangeScreenEnabled = enabled;
    }

    public interface NavEventListener {
        void onScreenChanged(ScreenType prevScreen, ScreenType newScreen, boolean isHardwareBack);
    }

    public enum ScreenType {
        AUDIO, BG, FX
    }
}
