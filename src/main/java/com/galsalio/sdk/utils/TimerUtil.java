package com.galsalio.sdk.utils;

// SKELETON
public class TimerUtil {
    public TimerUtil(long p0, int p1) {
    }
    public void startTimer(TimerUtil.TimerCallback p0) {
    }
    public void stopTimer() {
    }

    public interface TimerCallback {
        void onTimer(int p0, boolean p1);
    }
}
