package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's AdjustConfig: the app token and environment.
 */
public class AdjustConfig {

    private final String appToken;
    private final String environment;

    /**
     * Here the context is ignored and nothing is checked. The real AdjustConfig keeps the context
     * and validates the token and the environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + " environment=" + environment;
    }
}
