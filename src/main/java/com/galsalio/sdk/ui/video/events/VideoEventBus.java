/*
 * A single static Otto Bus named "video" is shared by every caller of get(); ThreadEnforcer.ANY
 * lets register and post run on any thread.
 */
package com.galsalio.sdk.ui.video.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus of video events (downloads), apart from the SDK's general bus. Events are posted on the
 * main thread.
 */
public class VideoEventBus {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "video");

    public static Bus get() {
        return BUS;
    }
}
