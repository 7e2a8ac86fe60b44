/*
 * Carries one header update: a like count, a video count or a user icon, chosen by type.
 */
package com.galsalio.sdk.utils.ottoevents;

import android.net.Uri;

public class UpdateHeaderEvent {

    public enum EventType {
        SET_LIKES,      // Update total number
        UPDATE_LIKE,    // Update number with +/- delta
        SET_VIDEOS,     // Update total number
        UPDATE_VIDEOS,  // Update number with +/- delta
        USER_ICON
    }

	public EventType type;
	public int likesNum;
	public int videosNum;
	public Uri userIcon;

	/**
	 * Puts updatedValue into likesNum for the two like types and into videosNum for the two video
	 * types. USER_ICON keeps nothing, and the other count stays 0.
	 */
	public UpdateHeaderEvent(EventType type, int updatedValue){
        this.type = type;

        switch (type) {
            case SET_LIKES:
            case UPDATE_LIKE:
                this.likesNum = updatedValue;
                break;
            case SET_VIDEOS:
            case UPDATE_VIDEOS:
                this.videosNum = updatedValue;
                break;
            default:
                break;
        }
	}
	/**
	 * Stores the icon whatever type is given; both counts stay 0.
	 */
	public UpdateHeaderEvent(EventType type, Uri iconUrl){
        this.type = type;
        this.userIcon = iconUrl;
	}
}
