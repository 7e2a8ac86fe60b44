/*
 * Groups two enums used across the SDK: the kinds of invite, and the sources a listed video can
 * come from.
 */
package com.galsalio.sdk.config;

/**
 * Constants of the SDK.
 */
public class GalsalioConstants {

    /** What an invite invites to: the app, or following a user. */
    public enum InviteType {
        APP,
        FOLLOW
    }

    /** Where a listed video comes from; sent as the source of video events. */
    public enum VideoSource {
        PROFILE_PRIVATE
    }
}
