/*
 * Takes a Context but stores nothing and has no members besides its constructor.
 */
package com.galsalio.sdk.video;

import android.content.Context;

/**
 * Keeps where saved videos were made, for the saver that owns it; VideoSaver only creates one,
 * no location is stored yet.
 */
public class VideoLocationSaver {

    public VideoLocationSaver(Context context) {
    }
}
