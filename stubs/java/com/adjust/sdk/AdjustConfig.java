package com.adjust.sdk;

import android.content.Context;

// SKELETON
public class AdjustConfig {
    public AdjustConfig(Context p0, String p1, String p2) {
    }
}
