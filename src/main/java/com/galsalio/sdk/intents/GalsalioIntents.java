package com.galsalio.sdk.intents;

/**
 * Intent layer for Galsalio APP
 */
public class GalsalioIntents {

    /**
     * Every action and extra name below is this prefix plus a suffix, e.g. ACTION_LAUNCH is
     * "com.galsalio.intent.action.GALSALIO_LAUNCH". Changing it changes every key, so sender and
     * receiver must use the same value.
     */
    public static final String GALSALIO_PREFIX = "com.galsalio.intent";
    /**
     * Action responsible for launching the application
     */
    public static final String ACTION_LAUNCH =                  GALSALIO_PREFIX + ".action.GALSALIO_LAUNCH";
    /**
     * Action broadcasted when video processing is finished
     */
    public static final String ACTION_VIDEO_CREATED =           GALSALIO_PREFIX + ".action.VIDEO_CREATED";
    /**
     * Extra containing url for the generated thumb
     */
    public static final String EXTRA_THUMBNAIL =                GALSALIO_PREFIX + ".extra.THUMBNAIL";
    /**
     * Extra containing url for the generated video
     */
    public static final String EXTRA_VIDEO_URL =                GALSALIO_PREFIX + ".extra.VIDEO_URL";
    /**
     * Extra containing share url
     */
    public static final String EXTRA_SHARE_URL =                GALSALIO_PREFIX + ".extra.SHARE_URL";
    /**
     * Extra containing thumb width
     */
    public static final String EXTRA_THUMB_WIDTH =              GALSALIO_PREFIX + ".extra.THUMB_WIDTH";
    /**
     * Extra containing thumb height
     */
    public static final String EXTRA_THUMB_HEIGHT =             GALSALIO_PREFIX + ".extra.THUMB_HEIGHT";
    /**
     * Extra containing GA key
     */
    public static final String EXTRA_GA_KEY =                   GALSALIO_PREFIX + ".extra.EXTRA_GA_KEY";
    /**
     * Extra containing IAB key
     */
    public static final String EXTRA_IAB_KEY =                  GALSALIO_PREFIX + ".extra.EXTRA_IAB_KEY";
    /**
     * Extra containing galsalio userId
     */
    public static final String EXTRA_USER_ID =                  GALSALIO_PREFIX + ".extra.USER_ID";
    /**
     * Extra containing MCC
     */
    public static final String EXTRA_MCC =                      GALSALIO_PREFIX + ".extra.MCC";
    /**
     * Extra containing locale string
     */
    public static final String EXTRA_LOCALE =                   GALSALIO_PREFIX + ".extra.LOCALE";
    /**
     * Action broadcasted to make service close itself
     */
    public static final String ACTION_CLOSE_SERVICE =           GALSALIO_PREFIX + ".action.CLOSE_SERVICE";
    /**
     * Action broadcasted to make Activity close itself
     */
    public static final String ACTION_FORCE_CLOSE =             GALSALIO_PREFIX + ".action.FORCE_CLOSE";
    /**
     * Action broadcasted to return to Caller application
     */
    public static final String ACTION_BACK_TO_VIBER =           GALSALIO_PREFIX + ".action.BACK_TO_VIBER";
    /**
     * Action for releasing audio
     */
    public static final String ACTION_RELEASE_AUDIO =           GALSALIO_PREFIX + ".action.RELEASE_AUDIO";

    public static final String EXTRA_JOB_ID =                   GALSALIO_PREFIX + ".extra.JOB_ID";
    /**
     * The key text does not always match the constant name. This one ends in ENABLE_GAT, and
     * EXTRA_GA_KEY, EXTRA_IAB_KEY and EXTRA_TESTING_MODE repeat "EXTRA_" after ".extra.".
     * Receivers must match the exact string.
     */
    public static final String EXTRA_GAT =                      GALSALIO_PREFIX + ".extra.ENABLE_GAT";
    public static final String EXTRA_OVERRIDE_SERVER =          GALSALIO_PREFIX + ".extra.OVERRIDE_SERVER";
    public static final String EXTRA_TESTING_MODE =             GALSALIO_PREFIX + ".extra.EXTRA_TESTING_MODE";
    public static final String EXTRA_SKIP_PREVIEW_SCREEN =      GALSALIO_PREFIX + ".extra.SKIP_PREVIEW_SCREEN";

    /**
     * Skips "Continue Recording" button in Galsalio Layout
     */
    public static final String EXTRA_SKIP_CONTINUE_BUTTON = GALSALIO_PREFIX + ".extra.SKIP_CONTINUE_BUTTON";

    /**
     * Extra containing external link params supplied by launching activity
     */
    public static final String EXTRA_LINK_PARAMS = GALSALIO_PREFIX + ".extra.LINK_PARAMS";

    /**
     * As with the keys above, the string repeats "EXTRA_" after ".extra.".
     */
    public static final String EXTRA_INTERNAL_MODE = GALSALIO_PREFIX + ".extra.EXTRA_INTERNAL_MODE";

}
