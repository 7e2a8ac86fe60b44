package com.galsalio.sdk.core;

import android.content.Context;

// SKELETON
public class EnvReader {
    public EnvReader() {
    }
    public EnvData getProductionEnvironment() {
        return null;
    }
    public void readEnvironments(Context p0) {
    }
}
