package com.galsalio.sdk.tracker;

/**
 * Tracking key-value pairs
 */
public class TrackingInfo {

    /**
     * Each constant's name() is sent as the view name by trackScreen in BaseActivity and
     * BaseFragment, so renaming a constant changes the screen name recorded in tracking.
     */
    public enum Screen {
        PACKAGE_DETAIL,         // Package detail
        CAROUSEL,               // Main Screen
        STORYPICKER,            // Story picker
        MESSAGE_BACKGROUND,     // Background settings
        MESSAGE_RECORD,         // Recording
        MESSAGE_FX,             // Pitch Fx
        CAMERA,                 // Camera
        CROP,                   // Crop
        UPLOAD,                 // Upload
        PREVIEW,                // Preview
        VIDEOLIST,              // My Videos Feed
        SETTINGS,               // Settings Screen
        SHOP,                   // Shop
        PACKAGE,                // Package
        MAKE_WISH,              // Make-a-wish
	    PROFILE ,               // Profile Screen
    	UNPUBLISH,              // Unpublish Screen
	    PUBLISH,                // Publish Screen
	    LOGIN_LAUNCH,           // Login step 1
	    LOGIN_REQUIRED,         // Login step 2
	    SIGNUP_EMAIL,           // Login step 2b
	    SIGNUP_CHANGE_USERNAME, // Login step 3
	    LOGIN_GALSALIO,            // Login step 4
	    FOLLOWERS_LIST,         // Followers list
	    FOLLOWING_LIST,         // Following list
        FOLLOW_SUGGESTIONS_LIST,// Show follow suggestions
        INVITED_WELCOME,        // Landing page
        FIND_FRIENDS
    }

    /**
     * Actions the app raises without user input. A _seconds suffix follows the pattern of
     * record_stop_seconds, whose comment says its value is a count of seconds.
     */
    public enum SystemActions {
        progress_connect,   // Account loaded progress
        progress_upload,    // Video upload progress
        progress_render,    // Video rendering progress

        // Checking for update
        update_check,
        update_start,
        update_done,
        update_error,
        hq_ready,

        // Errors
        error_connection,
        
        // Client hosting activity
        launch_stop_seconds,
        send_stop_seconds,
        
        // Huge cancel flag
        launch_cancel_system_seconds

    }

    /**
     * Actions raised by the user, grouped by screen. Names are lower case with underscores, unlike
     * Screen.
     */
    public enum UserActions {
        back,                   // Back button

        // Category picker
        cancel,                 // Cancel button
        download,               // Download button (in shop)
        tab_background,         // Click category
        tab_record,             // Click category
        tab_fx,                 // Click category

        slider_pitch_semitones,     // Moved pitch slider (semitones)

        // Background
        background_camera,          // Clicked camera button
        background_gallery,         // Clicked gallery button
        background_default,         // Clicked default background button
        background_select,          // Selected image from gallery

        // Record
        record_start,               // Clicked record button
        record_stop_seconds,        // Count of recorded seconds
        audio_play,                 // Clicked audio play button
        audio_stop,                 // Audio stop
        continue_btn,                 // Clicked continue button

        // Video preview
        video_play,             // Clicked video play button
        video_stop,             // Stop watching (any event that makes the video stop playing)
        video_hq,               // Clicked to watch in high quality
        video_detail,           // Shown the video details
        
        // Huge cancel flags
        launch_cancel_user_seconds,

        //Canceling every stage individually
        record_cancel_seconds,
        send_cancel_seconds,
        
        // Switching tabs
        switch_tab_myvideos,
        switch_tab_categories,
        
        // Video watching
        video_watch, //we started watching a video
        
        //Video sharing
        video_share,       // video share
        video_share_file,  // video share by file
        video_share_link,  // share share by link
        video_share_cancel, // share cancel
        
        // Private video
        private_video_watch,
        private_video_share,
        private_video_delete,
    }


    /**
     * Top-level grouping of tracked events. System actions, user actions and errors are kept
     * apart.
     */
    public enum Category {
        SYSTEM_EVENTS,
        USER_EVENTS,
        ERROR
    }

}
