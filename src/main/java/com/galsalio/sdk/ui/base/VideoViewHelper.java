/*
 * A single static helper inflates the preview player layout, inserts it into a FrameLayout and
 * prepares it.
 */
package com.galsalio.sdk.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galsalio.sdk.R;

/**
 * Puts a video player into a holder view.
 */
public class VideoViewHelper {

    /**
     * The player fills the holder beneath the holder's other children (its overlays) and is
     * initialised with the given (activity) context.
     */
    public static PreviewVideoView addVideoViewToHolder(FrameLayout holder, Context context) {
        // The layout is inflated without attaching it, so that it can be inserted at index 0
        // rather than appended after the existing children.
        PreviewVideoView videoView = (PreviewVideoView) LayoutInflater.from(context)
                .inflate(R.layout.fragment_preview_video, holder, false);
        holder.addView(videoView, 0);
        // The parent is given to the player after it has been added, and init runs last with the
        // same context used for inflating.
        videoView.setParent(holder);
        videoView.init(context);
        return videoView;
    }
}
