/*
 * Holds a user name, derives login state from whether that name is present, and builds a profile
 * picture url from it.
 */
package com.galsalio.sdk.models;

import android.net.Uri;
import android.text.TextUtils;

/** A user of the video community, known by user name; without a name nobody is logged in. */
public class GalsalioUser {

    private String mUsername;

    public GalsalioUser(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isLoggedIn() {
        // A null or an empty name both count as logged out.
        return !TextUtils.isEmpty(mUsername);
    }

    /**
     * @param baseUrl the profile picture service, ending where the user name goes
     *                (e.g. "http://host/propic?u=").
     */
    public String getProfilePictureUrl(String baseUrl) {
        // The name is percent-encoded before appending, so for example "a b" becomes "a%20b" and
        // stays a single query value.
        return baseUrl + Uri.encode(mUsername);
    }
}
