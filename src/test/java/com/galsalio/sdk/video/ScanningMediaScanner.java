/*
 * Stands in for MediaScannerConnection.scanFile under Robolectric: each given path is reported to
 * the callback at once, in order and on the calling thread, with a null uri, so a caller waiting
 * for the scan goes on.
 */
package com.galsalio.sdk.video;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The media scanner of a device without a media store: each scan ends at once without a content
 * uri (Robolectric's own shadow never calls back, which would leave a save waiting for ever).
 */
@Implements(MediaScannerConnection.class)
public class ScanningMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // An empty paths array calls the callback zero times.
        for (String path : paths) {
            callback.onScanCompleted(path, null);
        }
    }
}
