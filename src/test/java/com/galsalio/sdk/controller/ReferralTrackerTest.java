/*
 * Launches the splash screen through intents that the manifest resolves, then inspects the
 * ReferralTracker and the job held by GalsalioContext. setUp starts a server through AppHost and
 * points the app at it; tearDown stops the server and clears the shared context. launch returns
 * the launch sources parsed from the tracking log, so the tests can check both state and tracking.
 * Each test makes several launches in a row, so later assertions depend on state left by earlier
 * ones, such as the loaded shop and the job's story.
 */
package com.galsalio.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.sdk.video.VideoCloneHelper.CloneBundleStatus;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.ui.GalsalioSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches of the splash with a link or from Messenger's reply flow (ReferralTracker.checkReferralApp,
 * the clone of a shop story into the job, the APP_LAUNCH tracking), and the install referrer broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralTrackerTest {

    private final AppHost host = new AppHost();
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        host.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    /**
     * Starts the splash with an intent that the system resolves to it, runs until the keyboard
     * setup is on top, and returns the launch sources tracked on the way.
     */
    private List<String> launch(Intent intent) {
        // Setting the package limits resolution to this app, so the assertion proves that the
        // manifest's filter routes the intent to the splash.
        ActivityInfo info = host.app.getPackageManager().resolveActivity(intent.setPackage(host.app.getPackageName()), 0).activityInfo;
        assertEquals(GalsalioSplashActivity.class.getName(), info.name);
        // The resolved component is set explicitly so that host.launch starts exactly that
        // activity.
        intent.setComponent(new ComponentName(info.packageName, info.name));
        // Clearing the log first keeps events from earlier launches out of the returned list.
        ShadowLog.clear();
        host.launch(intent);
        // Allows up to 30 s, which covers loading the shop on the first start before the link is
        // handled.
        assertTrue(host.runUntil(() -> host.currentActivity() instanceof KeyboardSetupActivity, 30000));
        List<String> sources = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            if (item.msg.startsWith("tagEvent launch ")) {
                // The regex keeps the word after launch_source=, so a message such as "tagEvent
                // launch {launch_source=url}" yields "url".
                sources.add(item.msg.replaceAll(".*launch_source=(\\w+).*", "$1"));
            }
        }
        return sources;
    }

    private static Intent link(String query) {
        // The query is appended unchanged, so each test's parameters reach the app exactly as
        // written.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("zboard://launch?" + query));
    }

    private static ReferralTracker referrals() {
        return GalsalioContext.getInstance().getReferralTracker();
    }

    @Test
    public void cloneLinksCloneTheShopsStoryIntoTheJob() {
        // the first start loads the shop, then reads the link: bundle 1 is free
        List<String> sources = launch(link("target=clone&bundleId=1&storyId=101&videoId=v1&bgImgBase=http://cdn/bg/"));
        // Bundle 1 is free, so the clone status is OWNED.
        assertEquals(CloneBundleStatus.OWNED, referrals().getCloneStatus());
        assertEquals(ShareApp.GALSALIO, referrals().getCurrentReferral());
        JobCreator job = GalsalioContext.getInstance().getJob();
        assertEquals(1, job.getBundle().getId());
        assertEquals(101, job.getStory().getId());
        assertEquals("v1", job.getClonedVideoId());
        assertEquals("http://cdn/bg/v1.jpg?bg=true", job.getBackground().getFilename());
        assertEquals(List.of("url", "default"), sources);
        // The cloned video is stored asynchronously, so the test waits up to 5 s for the record.
        assertTrue(host.runUntil(() -> VideoDatabaseHelper.getVideoSync(host.app, "v1") != null, 5000));
        // a later start from the launcher is no link launch
        assertEquals(List.of("default"), launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));

        // a kik link for a story of the paid bundle, which the billing stand-in reports unpaid
        launch(link("ref=kik&target=clone&bundleId=3&storyId=301&videoId=v3"));
        assertEquals(ShareApp.KIK, referrals().getCurrentReferral());
        assertEquals(CloneBundleStatus.UNOWNED, referrals().getCloneStatus());
        // The job takes the story even though its bundle is unowned.
        assertEquals(301, GalsalioContext.getInstance().getJob().getStory().getId());

        // a story the shop does not have leaves the job alone
        launch(link("target=clone&bundleId=1&storyId=999&videoId=v9"));
        // An unknown story sets INVALID and leaves the job on story 301 from the previous launch.
        assertEquals(CloneBundleStatus.INVALID, referrals().getCloneStatus());
        assertEquals(301, GalsalioContext.getInstance().getJob().getStory().getId());
    }

    @Test
    public void profileKeyboardAndMessengerLaunchesAndTheInstallReferrer() {
        launch(link("target=profile&name=ann"));
        // The profile target marks the user as invited and keeps the name from the link.
        assertTrue(referrals().isGalsalioInvited());
        assertEquals("ann", referrals().referralUsername);

        launch(link("target=os_keyboard_settings"));
        // This target leaves the app with the system's input-method settings intent, the last
        // outside intent that host recorded.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, host.outsideIntents.get(host.outsideIntents.size() - 1).getAction());

        // Messenger's reply button, with the metadata of the video replied to
        Bundle extras = new Bundle();
        extras.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread1");
        extras.putString("com.facebook.orca.extra.METADATA", "{\"bundleIdString\":\"1\",\"storyIdString\":\"102\"}");
        extras.putBoolean("com.facebook.orca.extra.IS_REPLY", true);
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", extras);
        // The reply intent nests the thread token, the metadata JSON and the reply flag inside
        // al_applink_data's extras bundle, and carries the categories the manifest filter matches.
        Intent messenger = new Intent(Intent.ACTION_PICK).addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314").putExtra("al_applink_data", appLink);
        assertEquals(List.of("notification"), launch(messenger));
        assertTrue(referrals().isUsingShareFlow(ShareApp.FACEBOOK_MESSENGER));
        // The ids come from the metadata JSON and are kept as strings.
        assertEquals("1", referrals().getBundleIdString());
        assertEquals("102", referrals().getStoryIdString());

        // the store's install referrer reaches the manifest's receiver
        host.app.sendBroadcast(new Intent(NetworkBroadcastInterface.ACTION_REFERRAL)
                .setPackage(host.app.getPackageName()).putExtra("referrer", "utm_source=friend"));
        // The broadcast is delivered on the main looper, so it has to be idled before the tracker
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShareApp.GALSALIO, referrals().getCurrentReferral());
        // The referrer string is stored whole in referralUsername.
        assertEquals("utm_source=friend", referrals().referralUsername);
    }
}
