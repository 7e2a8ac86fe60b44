/*
 * Shares one lazily built Volley queue and reads HTTP statuses from Volley errors.
 */
package com.galsalio.sdk.network.util;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class NetworkUtils {

    private static RequestQueue sRequestQueue;

    /** The HTTP status of a failed request, or 0 when no response came. */
    public static int statusCode(VolleyError error) {
        // For example, a 404 reply gives 404, and a timeout with no response gives 0.
        return error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
    }

    /** The app's queue for HTTP requests (uploads and REST calls); replies come on the main thread. */
    public static synchronized RequestQueue getRequestQueue() {
        // Built on first use under the class lock, with no cache and the HttpURLConnection stack.
        // It is started once and never stopped.
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }
}
