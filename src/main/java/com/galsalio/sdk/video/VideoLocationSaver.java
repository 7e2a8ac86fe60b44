package com.galsalio.sdk.video;

import android.content.Context;

/**
 * Place of the saved videos' location data; VideoSaver creates one per saver.
 */
public class VideoLocationSaver {
    private final Context mContext;

    public VideoLocationSaver(Context context) {
        mContext = context;
    }
}
