/*
 * Lists the share targets, each with a package name and a flag that tells whether the target
 * receives the video file or a link.
 */
package com.galsalio.sdk.share;

/**
 * The apps that the SDK shares to and is launched from. Messaging apps get the video file;
 * GALSALIO stands for the SDK's own link, shared through any app the user picks.
 */
public enum ShareApp {
    // GALSALIO comes first: the keyboard takes the ordinals of Messenger and WhatsApp as codes
    // where 0 means any other app.
    GALSALIO(null, false),
    /**
     * The ordinals run from GALSALIO at 0 to WHATSAPP at 4. Adding a constant at the end keeps
     * them, but inserting or reordering constants changes the codes.
     */
    KIK("kik.android", true),
    KAKAO("com.kakao.talk", true),
    FACEBOOK_MESSENGER("com.facebook.orca", true),
    WHATSAPP("com.whatsapp", true);

    private final String mPackageName;
    private final boolean mSharesFile;

    ShareApp(String packageName, boolean sharesFile) {
        mPackageName = packageName;
        mSharesFile = sharesFile;
    }

    /** The app's package, or null for the link shared through the system's chooser. */
    public String getPackageName() {
        return mPackageName;
    }

    /** True when the app gets the video file rather than its link. */
    public boolean sharesFile() {
        return mSharesFile;
    }
}
