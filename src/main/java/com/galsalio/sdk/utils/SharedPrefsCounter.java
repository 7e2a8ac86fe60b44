package com.galsalio.sdk.utils;

import android.content.Context;

// SKELETON
public class SharedPrefsCounter {
    public SharedPrefsCounter(Context p0, String p1) {
    }
    public int get() {
        return 0;
    }
    public void increment() {
    }
}
