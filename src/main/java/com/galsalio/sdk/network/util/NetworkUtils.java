package com.galsalio.sdk.network.util;

import com.android.volley.VolleyError;

// SKELETON
public class NetworkUtils {
    public static int statusCode(VolleyError p0) {
        return 0;
    }
}
