package com.galsalio.sdk.models;

// SKELETON
public class GalsalioUser {
    public GalsalioUser(String p0) {
    }
    public String getProfilePictureUrl(String p0) {
        return null;
    }
    public String getUsername() {
        return null;
    }
    public boolean isLoggedIn() {
        return false;
    }
}
