package com.galsalio.sdk.network.util;

// SKELETON
public class DelayedCall {
    public DelayedCall(Runnable p0, int p1) {
    }
    public void cancel() {
    }
    public void startTimer() {
    }
}
