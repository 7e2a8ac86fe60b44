package com.galsalio.sdk.db;

import android.content.Context;
import com.galsalio.sdk.search.VideoTagSearch;

// SKELETON
public class GalsalioProviderUtil {
    public static VideoTagSearch TAG_SEARCH;
    public static String getAuthority(Context p0) {
        return null;
    }
}
