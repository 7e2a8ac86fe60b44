/*
 * Joins image paths to a base url with exactly one slash between them, and leaves full urls and
 * nulls as they are.
 */
package com.galsalio.sdk.content.util;

import android.content.Context;

/**
 * Completes the image paths of the shop into urls that the device loads.
 */
public class ImageSizeUtil {

    public ImageSizeUtil(Context context) {
    }

    /**
     * A relative path is joined to the base url with one '/' between them; a full url (with a
     * scheme) and null stay as they are.
     */
    public String getImageUrl(String baseUrl, String path) {
        // A null base also returns the path unchanged, so a relative path can come back without
        // any base.
        if (path == null || path.contains("://") || baseUrl == null) {
            return path;
        }
        boolean baseHasSlash = baseUrl.endsWith("/");
        boolean pathHasSlash = path.startsWith("/");
        if (baseHasSlash && pathHasSlash) {
            // Both sides carry a slash, so one is cut: "img/" and "/a.png" give "img/a.png".
            return baseUrl + path.substring(1);
        } else if (baseHasSlash || pathHasSlash) {
            return baseUrl + path;
        }
        // Neither side has a slash, so one is added: "img" and "a.png" give "img/a.png".
        return baseUrl + "/" + path;
    }
}
