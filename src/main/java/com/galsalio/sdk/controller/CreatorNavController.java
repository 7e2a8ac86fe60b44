package com.galsalio.sdk.controller;

// SKELETON
public class CreatorNavController {
    public void addListener(CreatorNavController.NavEventListener p0) {
    }
    public void changeScreen(CreatorNavController.ScreenType p0, boolean p1) {
    }
    public CreatorNavController.ScreenType getCurrentScreen() {
        return null;
    }
    public boolean isChangeScreenEnabled() {
        return false;
    }
    public void removeListener(CreatorNavController.NavEventListener p0) {
    }

    public interface NavEventListener {
        void onScreenChanged(CreatorNavController.ScreenType p0, CreatorNavController.ScreenType p1, boolean p2);
    }

    public enum ScreenType {
        AUDIO, BG, FX;
    }
}
