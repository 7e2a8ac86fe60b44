package com.galsalio.sdk.ui.base;

import android.content.Context;
import android.widget.FrameLayout;

// SKELETON
public class VideoViewHelper {
    public static PreviewVideoView addVideoViewToHolder(FrameLayout p0, Context p1) {
        return null;
    }
}
