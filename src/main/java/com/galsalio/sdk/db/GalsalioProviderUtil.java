/*
 * Gives the content provider authority, which is the app's package name plus a fixed suffix, and
 * one shared static tag search instance.
 */
package com.galsalio.sdk.db;

import android.content.Context;

import com.galsalio.sdk.search.VideoTagSearch;

/**
 * The authority of GalsalioProvider (the app's package name + ".provider", as the manifest
 * declares it) and the tag search that the provider answers suggestions from.
 */
public class GalsalioProviderUtil {

    public static final VideoTagSearch TAG_SEARCH = new VideoTagSearch();

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
