/*
 * Records which outside app or link launched the application, and turns clone links into stored
 * videos and clone jobs. checkReferralApp inspects a launch intent in a fixed order: a Kakao data
 * string, a Kik ref parameter, a referrer extra, a target parameter, then Messenger reply-flow
 * params. Each match calls addReferral, which stores the source, the bundle and story ids and any
 * inviter name, updates the share ranking and fires a launch tracking event. Clone targets then
 * call prepareCloneVideo, which reads the intent saved in currentIntent, so checkReferralApp must
 * run first; state persists until resetReferral.
 */
package com.galsalio.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.ClonedBackground;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppListSorting;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.video.VideoCloneHelper;
import com.galsalio.sdk.video.VideoCloneHelper.CloneBundleStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this class is to track referrals from any external supported app that launches Galsalio App. 
 */

public class ReferralTracker
{
    private static final String TAG = DefaultLogger.makeLogTag(ReferralTracker.class);
    
    /**
     * Null until addReferral runs; prepareCloneVideo switches on this value, so it must be set
     * before a clone is prepared.
     */
    private ShareApp currentReferral = null;
    /**
     * Raw id strings, taken from Messenger metadata or from a clone link's query;
     * createVideoFromUri overwrites both with the link's values.
     */
    private String bundleId;
    private String storyId;
    /**
     * Last non-null launch intent; prepareCloneVideo reads its data URI, so it is null until
     * checkReferralApp has seen an intent.
     */
    private Intent currentIntent;
    //True if the user goes through the share path.
    public boolean usesAppFlow = false;
    public boolean isCloning;
    public String referralUsername;
    /**
     * Null for launches without a clone link, otherwise INVALID or the status returned by
     * cloneVideoIntoJob.
     */
    private CloneBundleStatus cloneStatus; 
    
    /**
     * Each call replaces the previous referral and both ids, sets usesAppFlow and clears
     * isCloning. The inviter name is stored only for GALSALIO; Kakao, Kik and Messenger instead
     * report the share to SharingAppListSorting, and a GALSALIO launch does not change the
     * ranking.
     */
    public void addReferral(ShareApp app, Context ctx, String bundleId, String storyId, String referralUsername)
    {
        currentReferral = app;
        usesAppFlow = true;
        isCloning = false;
        this.bundleId = bundleId;    //saved bundle/story ids for enabling reply button inside of messenger
        this.storyId = storyId;
        SharingAppListSorting appSorter = new SharingAppListSorting(ctx);
        
        switch (app)
        {
            case GALSALIO:
                this.referralUsername = referralUsername;
                break;
            case KAKAO:
                appSorter.notifyAppShared(ShareApp.KAKAO);
                break;
            case KIK:
                appSorter.notifyAppShared(ShareApp.KIK);
                break;
            case FACEBOOK_MESSENGER:
                appSorter.notifyAppShared(ShareApp.FACEBOOK_MESSENGER);
                break;
        }
        
        // Sent last, so the event built from this object sees the fields just set.
        GalsalioContext.getInstance().getTracker().trackAdjust(AdjustEvent.REFERRER_LAUNCH(this));
    }
    
    /**
     * @return  true if the referringApp provided a username for the invite
     */
    public boolean isGalsalioInvited() {
        // Within this class only the GALSALIO branch of addReferral sets this name, from a profile
        // or follow_invite link with a non-empty name.
        return( referralUsername != null );
    }
    
    /**
     * A null intent leaves all state as it was. The Kakao check does not return, so a later Kik,
     * target or Messenger match on the same intent overwrites it; the Kik, referrer, clone and
     * profile branches return early and skip the Messenger check and the final log.
     */
    public void checkReferralApp(Activity activity, Intent intent)
    {
        if(intent != null)
        {
            String dataString = intent.getDataString();
            currentIntent = intent;
            cloneStatus = null;    //a launch without a clone link has no clone status
            Uri dataUri = intent.getData();
            //check for KakaoTalk referrals. We are provided with a String 
            
            if(dataString != null)
            {
                // Any data string containing the substring counts, wherever it appears in the URI.
                if(dataString.contains("kakao"))
                {
                    DefaultLogger.d(TAG, "App launched by Kakao with Intent = " + currentIntent);
                    addReferral(ShareApp.KAKAO, activity, null, null, null);
                }
            }
        
            //check for Kik referrals, provided by a URL
            if(dataUri != null)
            {
                String ref = dataUri.getQueryParameter("ref"); 
                // Requires ref to be exactly kik; for example
                // ?ref=kik&target=clone&bundleId=3&storyId=7&videoId=abc records KIK and then
                // builds the clone.
                if(ref != null && ref.equals("kik"))
                {
                    DefaultLogger.d(TAG, "App launched by kik with Intent = " + currentIntent);

                    addReferral(ShareApp.KIK, activity, null, null, null);
                    
                    if("clone".equals(dataUri.getQueryParameter("target")))
                        prepareCloneVideo(activity);
                    return;
                }
                //FUTURE: How do we check if the last referral is from Galsalio Invite Referral?
                if(intent.getStringExtra("referrer") != null)
                {
                    DefaultLogger.d(TAG, "App launched by Galsalio Invite Referral = " + currentIntent);

                    // Returns without calling addReferral, so a target parameter on such an intent
                    // is never acted on.
                    return;
                }
                String queryTarget = dataUri.getQueryParameter("target");
                if(queryTarget != null)
                {
                    if(queryTarget.equals("clone"))
                    {
                        // Recorded before cloning because prepareCloneVideo treats any referral
                        // other than KIK or GALSALIO as INVALID.
                        addReferral(ShareApp.GALSALIO, activity, null, null, null);
                        prepareCloneVideo(activity);
                        return;
                    }
                    if(queryTarget.equals("profile") || queryTarget.equals("follow_invite"))
                    {
                        String clientName = dataUri.getQueryParameter("name");
                        // A missing or empty name records nothing, yet the method still returns
                        // and skips the Messenger check.
                        if(clientName != null && !clientName.isEmpty())
                            addReferral(ShareApp.GALSALIO, activity, null, null, clientName);
                        return;
                    }
                    if(queryTarget.equals("os_keyboard_settings"))
                    {
                        // Records no referral and falls through to the Messenger check below.
                        launchKeyboardChooser(activity);
                    }
                }
            }
            //check for Facebook messenger referral
            if(MessengerUtils.getMessengerThreadParamsForIntent(currentIntent) != null)
            {
                DefaultLogger.d(TAG, "App launched by fbMessenger with Intent = " + currentIntent);
                MessengerThreadParams threadParams = MessengerUtils.getMessengerThreadParamsForIntent(currentIntent);

                // Only reply-flow launches count; other Messenger origins leave the referral
                // unchanged.
                if(threadParams.origin == MessengerThreadParams.Origin.REPLY_FLOW)
                {
                    String metaString = threadParams.metadata;
                    DefaultLogger.d(TAG, "MetaData included = " + metaString);

                    if(metaString == null)
                        metaString = "";    //if fbMessenger is null we will assume that we have entered through normal flow
                    try
                    {
                        // Empty metadata, or metadata missing either key, throws JSONException;
                        // the catch still records a Messenger referral, but with null ids.
                        JSONObject data = new JSONObject(metaString);
                        addReferral(ShareApp.FACEBOOK_MESSENGER, activity, data.getString("bundleIdString"), data.getString("storyIdString"), null);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        addReferral(ShareApp.FACEBOOK_MESSENGER, activity, null, null, null);
                    }

                }
            }
            DefaultLogger.d(TAG, "ReferralTracker --- Current Referral = " + getCurrentReferral());
        }
    }
    
    /**
     * Returns null, leaving cloneStatus unchanged, when GalsalioContext lacks a content model or
     * configuration, or the intent has no data URI. Otherwise the result is stored in cloneStatus
     * for getCloneStatus as well as returned.
     */
    public CloneBundleStatus prepareCloneVideo(Context context)
    {
        GalsalioContext app = GalsalioContext.getInstance();
        ContentJSONModel model = app.getContentModel();
        ShareApp receivedReferral = getCurrentReferral();
        VideoData currentVideo;
        Uri dataFromUri = currentIntent.getData();
        if(GalsalioContext.isInitialized() && model != null && dataFromUri != null)
        {
            // The KIK and GALSALIO branches do the same work; any other referral, including
            // null-free values like KAKAO, yields INVALID.
            switch (receivedReferral)
            {
                case KIK:
                {
                    currentVideo = createVideoFromUri(dataFromUri);
                    if(currentVideo == null)
                    {
                        cloneStatus = CloneBundleStatus.INVALID;
                        break;
                    }
                    // Looked up synchronously by video id, so a link opened twice stores its video
                    // only once.
                    VideoData checkExists = VideoDatabaseHelper.getVideoSync(context, currentVideo.getId());
                    if(checkExists == null)    //this video isnt in our videoPlans because it is a new kik referral
                        VideoDatabaseHelper.addVideo(context, currentVideo, null);
                    cloneStatus = VideoCloneHelper.cloneVideoIntoJob(currentVideo);
                    break;
                }
                case GALSALIO:
                {
                    currentVideo = createVideoFromUri(dataFromUri);
                    if(currentVideo == null)
                    {
                        cloneStatus = CloneBundleStatus.INVALID;
                        break;
                    }
                    VideoData checkExists = VideoDatabaseHelper.getVideoSync(context, currentVideo.getId());
                    if(checkExists == null)    //this video isnt in our videoPlans because it is a new galsalio_send referral
                        VideoDatabaseHelper.addVideo(context, currentVideo, null);
                    cloneStatus = VideoCloneHelper.cloneVideoIntoJob(currentVideo);
                    break;
                }
                default:
                    cloneStatus = CloneBundleStatus.INVALID;
                    break;
            }
            return cloneStatus;
        }
        return null;
    }
    
    public CloneBundleStatus getCloneStatus()
    {
        return cloneStatus;
    }
    
    /**
     * Every failure logs the URI and returns null, which the caller turns into INVALID. The
     * bundleId and storyId fields are replaced by the link's raw values before parsing, even when
     * parsing then fails.
     */
    private VideoData createVideoFromUri(Uri dataFromUri)
    {
        ContentJSONModel model = GalsalioContext.getInstance().getContentModel();
        //Parse important IDs from URI
        this.bundleId = dataFromUri.getQueryParameter("bundleId");
        this.storyId = dataFromUri.getQueryParameter("storyId");
        int tempStoryId;
        int tempBundleNumber;
        try
        {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing id and a malformed id are handled alike.
            tempStoryId = Integer.parseInt(storyId);
            tempBundleNumber = Integer.parseInt(bundleId);
        } catch (NumberFormatException e)
        {
            DefaultLogger.d(TAG, "Invalid bundleId/storyId in Uri = " + dataFromUri);
            return null;
        }
        String videoId = dataFromUri.getQueryParameter("videoId");
        if(videoId == null)
        {
            DefaultLogger.d(TAG, "Missing videoId in Uri = " + dataFromUri);
            return null;
        }
        CharBundle tempBundle = model.getBundleById(tempBundleNumber);
        // Both the bundle and its story must exist in the loaded content model, so links to
        // content not yet loaded are rejected.
        if(tempBundle == null || tempBundle.getStoryById(tempStoryId) == null)
        {
            DefaultLogger.d(TAG, "Unknown bundle/story in Uri = " + dataFromUri);
            return null;
        }
        String bgImgBase = dataFromUri.getQueryParameter("bgImgBase");
        // Without bgImgBase, the story's default stage image serves as the base.
        bgImgBase = bgImgBase != null ? bgImgBase : tempBundle.getStoryById(tempStoryId).getDefaultStage().stageImage;
        // Plain concatenation: a base of base/ and videoId abc give base/abc.jpg?bg=true, so the
        // base must end exactly where the id begins.
        String url = bgImgBase + videoId + ".jpg?" + "bg=true";
        ClonedBackground backgroundFromUri = new ClonedBackground(url);
        JobCreator jobFromUri = new JobCreator();
        jobFromUri.setBackground(backgroundFromUri);
        jobFromUri.setBundle(tempBundle);
        jobFromUri.setStory(tempBundle.getStoryById(tempStoryId));
        return new VideoData(videoId, jobFromUri);
    }

    /**
     * Clears the referral, ids, inviter name and flags; currentIntent and cloneStatus keep their
     * values.
     */
    public void resetReferral()
    {
        currentReferral = null;
        usesAppFlow = false;
        storyId = null;
        bundleId = null;
        isCloning = false;
        referralUsername = null;
    }

    public ShareApp getCurrentReferral()
    {
        return currentReferral;
    }

    /**
     * True only when a share flow is active and its source is the given app.
     */
    public boolean isUsingShareFlow(ShareApp app)
    {
        return usesAppFlow && currentReferral.equals(app);
    }

    /**
     * Raw string that may be null, for example after a Kakao launch or a failed Messenger metadata
     * parse.
     */
    public String getBundleIdString()
    {
        return bundleId;
    }

    public String getStoryIdString()
    {
        return storyId;
    }
    
    /**
     * Opens the system input method settings in a new task; no referral is recorded.
     */
    private void launchKeyboardChooser(Activity activity)
    {
        Intent keyboardIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        keyboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(keyboardIntent);
    }

}
