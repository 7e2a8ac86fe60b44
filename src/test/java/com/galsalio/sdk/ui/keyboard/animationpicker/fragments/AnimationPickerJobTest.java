/*
 * Drives the story picker end to end in Robolectric against a StandInServer. setUp points the
 * device at the server, initialises the SDK, waits for the app data to load and only then launches
 * AnimationPickerActivity. The helpers tap a story to start recording and tap it again to send the
 * job. The tests follow that job three ways: through progress, a share chooser and an outgoing
 * share intent; through a server failure shown as a toast; and through a cancel that reaches the
 * network service. Each test relies on the picker from setUp, and on tearDown finishing it before
 * the server stops and the SDK singleton is cleared.
 */
package com.galsalio.sdk.ui.keyboard.animationpicker.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.AppDataUtil;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;
import com.galsalio.sdk.ui.keyboard.AnimationPickerActivity;
import com.galsalio.sdk.ui.keyboard.StoryJobKit;
import com.galsalio.sdk.video.ScanningMediaScanner;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The story picker's job: record, send to the server, share the video; errors and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class AnimationPickerJobTest {

    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    private StandInServer server;
    private Activity picker;

    @Before
    public void setUp() {
        // The returned server must be stopped in tearDown, or it outlives the test.
        server = StoryJobKit.setUpDevice(host);
        Galsalio2Init.init(host.app, true);
        // A one-element array, because the anonymous listener cannot assign a local boolean but
        // can write into an array it captures.
        boolean[] loaded = {false};
        AppDataUtil data = new AppDataUtil(host.app);
        data.setListener(new AppDataUtil.IAppDataListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadComplete(boolean success) {
                // Only success sets the flag, so a failed load leaves it false: runUntil then
                // gives up after 20 seconds and the assertion below fails with its message.
                loaded[0] = success;
            }
        });
        // The listener is set before the load starts, so the completion callback cannot be missed.
        data.loadAppData();
        assertTrue("app data not loaded", host.runUntil(() -> loaded[0], 20000));
        // Launched only after a successful load, so the story grid the helpers tap is built from
        // the loaded content.
        picker = host.launch(new Intent(host.app, AnimationPickerActivity.class)).get();
    }

    @After
    public void tearDown() {
        // the picker would otherwise go on hearing the jobs of the tests after this one
        picker.finish();
        // The work queued by finish runs here, while the server and the SDK instance still exist.
        host.pump();
        server.stop();
        // Cleared last, so the next test's setUp builds a new GalsalioContext rather than reusing
        // this one.
        GalsalioContext.clearInstance();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both read as not shown.
     */
    private boolean shown(int id) {
        return picker.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a story and lets it record a moment. */
    private RecyclerView recordStory() {
        RecyclerView grid = picker.findViewById(R.id.story_list_view);
        StoryJobKit.tapStory(host, grid);
        // The recording state is recognised by the recording bar appearing and the nav bar being
        // hidden.
        assertTrue("not recording", host.runUntil(() -> shown(R.id.keyboard_recording_bar), 5000));
        assertFalse(shown(R.id.nav_bar));
        // Lets the recording run for about 600 ms, so there is recorded audio to send.
        host.runFor(600);
        return grid;
    }

    /** Records a story and taps it again, which sends the job. */
    private void recordAndSend() {
        // The second tap goes to the same grid and ends the recording, which sends the job.
        StoryJobKit.tapStory(host, recordStory());
        assertTrue("still recording", host.runUntil(() -> !shown(R.id.keyboard_recording_bar), 5000));
    }

    @Test
    public void aRecordedStoryBecomesAVideoSharedToTheChosenApp() throws Exception {
        recordAndSend();
        ProgressBar progress = picker.findViewById(R.id.sendProgress);
        // The highest progress seen during the wait is kept. The bar may already be reset when the
        // dialog appears, so reading it once afterwards could give 0.
        int[] maxProgress = {0};
        assertTrue("no sharing dialog", host.runUntil(() -> {
            maxProgress[0] = Math.max(maxProgress[0], progress.getProgress());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The wait ends when the latest dialog is a showing AlertDialog, which is the share
            // chooser.
            return dialog instanceof AlertDialog && dialog.isShowing();
        }, 30000));
        assertTrue(maxProgress[0] > 0);

        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The WhatsApp entry is found by its type rather than by a fixed index, so the test does
        // not depend on the order of the entries.
        int whatsapp = -1;
        for (int i = 0; i < apps.getCount(); i++) {
            if (((SharingAppInfo) apps.getItemAtPosition(i)).getType() == ShareApp.WHATSAPP) {
                whatsapp = i;
            }
        }
        assertEquals("WhatsApp and the link share", 2, apps.getCount());
        // performItemClick on a freshly built row fires the list's item click listener, just as a
        // real tap would.
        apps.performItemClick(apps.getAdapter().getView(whatsapp, null, apps), whatsapp, whatsapp);

        // outsideIntents collects the intents the host sends to other apps; the share is the first
        // of them.
        assertTrue("not shared", host.runUntil(() -> !host.outsideIntents.isEmpty(), 20000));
        Intent share = host.outsideIntents.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(StoryJobKit.WHATSAPP, share.getComponent().getPackageName());
        assertEquals("video/mp4", share.getType());
        // the stand-in server renders the uploaded voice as the video, so the file holds the recording
        File video = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The recording's path is taken from the SDK's current job, so the comparison uses the
        // file that was actually uploaded.
        File recording = new File(GalsalioContext.getInstance().getJob().getAudioFile());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(video.toPath()));
        // Once the share is done, the picker is back on its nav bar.
        assertTrue(shown(R.id.nav_bar));
    }

    @Test
    public void aServerErrorShowsTheCreationFailure() {
        // stories that the server does not know
        for (CharBundle bundle : GalsalioContext.getInstance().getContentModel().bundles) {
            for (CharStory story : bundle.stories) {
                // Offsetting every id pushes it out of the server's range; for example, story 5
                // becomes 90005.
                story.storyId += 90000;
            }
        }
        recordAndSend();

        String failure = picker.getString(R.string.z2_galsalio_keyboard_error_creating_video);
        // The toast is matched against the resource string itself, so the check holds in any
        // locale.
        assertTrue("no failure toast", host.runUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(shown(R.id.nav_bar));
        // A failed job leaves the sending progress bar hidden.
        assertFalse(shown(R.id.sending_progress_bar));
    }

    @Test
    public void cancelStopsTheJobAndReturnsToTheNavBar() throws Exception {
        // This tap ends the recording that recordStory started and sends the job.
        StoryJobKit.tapStory(host, recordStory());
        // only the main thread runs, so the job is still on its way to the network service
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        // Runs main-looper tasks one at a time and sleeps 5 ms whenever the looper is idle. It
        // stops as soon as the sending bar shows, so cancel is clicked while the job is still in
        // flight. The 5-second limit is measured on the wall clock.
        while (!shown(R.id.sending_progress_bar) && System.currentTimeMillis() < end) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        assertTrue("not sending", shown(R.id.sending_progress_bar));

        picker.findViewById(R.id.cancel_action).performClick();

        // Cancel returns straight to the nav bar, with no pending send still shown.
        assertTrue(shown(R.id.nav_bar));
        assertFalse(shown(R.id.sending_progress_bar));
        List<String> calls = new ArrayList<>();
        Intent call;
        // The started services are drained in order, and each intent's action is kept.
        while ((call = shadowOf(host.app).getNextStartedService()) != null) {
            calls.add(call.getAction());
        }
        // Only the last two starts are checked: the process request and then the cancel. Any
        // earlier service starts are ignored.
        assertEquals(Arrays.asList("com.galsalio.sdk.service.ACTION_PROCESS", "com.galsalio.sdk.service.ACTION_CANCEL"),
                calls.subList(calls.size() - 2, calls.size()));
    }
}
