package com.galsalio.sdk.ui.video.events;

// SKELETON
public class VideoEventBus {
    public static com.squareup.otto.Bus get() {
        return null;
    }
}
