/*
 * Holds a clicked username. A null argument leaves the empty-string default, so getUsername
 * returns "" instead of null.
 */
package com.galsalio.sdk.utils.ottoevents;

public class UsernameClickedEvent {
    public String mUsername = "";
    public UsernameClickedEvent(String username) {
        if(null != username) {
            this.mUsername = username;
        }
    }

    public String getUsername() {
        return this.mUsername;
    }

}
