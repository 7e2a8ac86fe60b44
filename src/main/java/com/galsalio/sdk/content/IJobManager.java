package com.galsalio.sdk.content;

import android.content.Context;

// SKELETON
public interface IJobManager {
    void cancelJob();
    void finishJob();
    void startJob(Context p0, String p1, boolean p2);
}
