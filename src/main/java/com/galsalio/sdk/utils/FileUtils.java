/*
 * Checks whether a path or URI names an existing file. Bare paths and file URIs are tested through
 * java.io.File, and any other scheme through the content resolver.
 */
package com.galsalio.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** True when the file of the URI (a path, a file URI or a content URI) can be found. */
    public static boolean isURIExists(Context context, String uriStr) {
        if (uriStr == null || uriStr.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(uriStr);
        String scheme = uri.getScheme();
        // A string without a scheme is treated as a file system path.
        if (scheme == null || "file".equals(scheme)) {
            return new File(uri.getPath()).exists();
        }
        // Opening a read descriptor is the existence test. Any exception, such as a missing file
        // or no permission, gives false, and try-with-resources closes the descriptor.
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return fd != null;
        } catch (Exception e) {
            return false;
        }
    }
}
