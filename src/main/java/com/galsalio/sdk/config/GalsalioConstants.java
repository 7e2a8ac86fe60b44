package com.galsalio.sdk.config;

// SKELETON
public class GalsalioConstants {

    public enum InviteType {
    }

    public enum VideoSource {
        PROFILE_PRIVATE;
    }
}
