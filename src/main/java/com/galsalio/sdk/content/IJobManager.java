/*
 * A job is started with its id and a watermark choice, then either cancelled or finished.
 */
package com.galsalio.sdk.content;

import android.content.Context;

/**
 * Runs the current video job against the server.
 */
public interface IJobManager {
    void startJob(Context context, String jobId, boolean createWithWatermark);
    void cancelJob();
    void finishJob();
}
