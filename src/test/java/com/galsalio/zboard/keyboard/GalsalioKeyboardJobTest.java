/*
 * Drives the keyboard through one whole story job per test and checks where the result lands. For
 * an ordinary app, the share link is typed into the host text field. For WhatsApp, an ACTION_SEND
 * intent carries the recorded bytes. When storage writing is denied, the link is typed and the
 * setup activity opens in permissions mode. setUp builds the StandInServer, initialises the app
 * and opens the field, in that order. tearDown destroys the keyboard, stops the server and clears
 * the GalsalioContext instance. recordAndSend is the shared path: tap a story, wait for the
 * recording bar, let 600 ms pass, then tap again.
 */
package com.galsalio.zboard.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.sdk.ui.keyboard.StoryJobKit;
import com.galsalio.sdk.video.ScanningMediaScanner;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.R;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The keyboard's job in another app's text field: the link into the field, or the video shared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class GalsalioKeyboardJobTest {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    private StandInServer server;
    private EditText field;

    @Before
    public void setUp() {
        // The returned server is kept so that tearDown can stop it.
        server = StoryJobKit.setUpDevice(host);
        // the app was opened before, without loading its data; the keyboard loads it
        Galsalio2Init.init(host.app, true);
        field = host.openTextField();
    }

    @After
    public void tearDown() {
        // the keyboard would otherwise go on hearing the jobs of the tests after this one
        host.service(GalsalioKeyboard.class).onDestroy();
        server.stop();
        // GalsalioContext is held statically, so clearing it lets the next test's setUp initialise
        // it from scratch.
        GalsalioContext.clearInstance();
    }

    /** Shows the keyboard in a field of the app, then records a story and sends it. */
    private GalsalioKeyboard recordAndSend(String packageName) {
        GalsalioKeyboard keyboard = host.showKeyboard(GalsalioKeyboard.class, field, packageName);
        // The story grid lives in the keyboard's own window, not in the host activity, so it is
        // looked up there.
        RecyclerView grid = keyboard.getWindow().findViewById(R.id.zoobies_list);
        StoryJobKit.tapStory(host, grid);
        // Recording starts after the first tap, not at once, so the bar is polled for up to 5000
        // ms.
        assertTrue("not recording", host.runUntil(
                () -> keyboard.getWindow().findViewById(R.id.keyboard_recording_bar).isShown(), 5000));
        // Lets 600 ms pass between the taps, so the second tap comes while the recording is under
        // way.
        host.runFor(600);
        StoryJobKit.tapStory(host, grid);
        return keyboard;
    }

    @Test
    public void theVideoLinkIsWrittenIntoTheField() {
        recordAndSend("com.example.notes");

        // Sending and getting the link back may take time, so up to 30000 ms are allowed before
        // the field must hold text.
        assertTrue("no link", host.runUntil(() -> field.getText().length() > 0, 30000));
        // The field text is the failure message, so a failure shows what was written. The text
        // must begin with server.httpUrl() followed by "share/".
        assertTrue(field.getText().toString(), field.getText().toString().startsWith(server.httpUrl() + "share/"));
        // An ordinary app gets only text: no intent is sent to another app.
        assertTrue(host.outsideIntents.isEmpty());
    }

    @Test
    public void inWhatsAppTheVideoFileIsDownloadedAndShared() throws Exception {
        recordAndSend(StoryJobKit.WHATSAPP);

        assertTrue("not shared", host.runUntil(() -> !host.outsideIntents.isEmpty(), 30000));
        // The first intent that left the app is the share.
        Intent share = host.outsideIntents.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(StoryJobKit.WHATSAPP, share.getComponent().getPackageName());
        File video = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file must hold exactly the bytes of the file that the job's getAudioFile
        // names. Comparing whole arrays also catches a truncated copy.
        File recording = new File(GalsalioContext.getInstance().getJob().getAudioFile());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(video.toPath()));
        // In WhatsApp the file is sent instead of the link, so nothing is typed.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheLinkIsWrittenAndThePermissionsAsked() {
        GalsalioKeyboard keyboard = host.showKeyboard(GalsalioKeyboard.class, field, StoryJobKit.WHATSAPP);
        RecyclerView grid = keyboard.getWindow().findViewById(R.id.zoobies_list);
        // The grid only fills once the data has loaded, so the permission is denied only after the
        // load.
        assertTrue("not loaded", host.runUntil(() -> grid.getChildCount() > 0, 20000));
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // changeOutput is called directly with a ready link and video, which skips recording and
        // sending.
        keyboard.changeOutput("http://video/link", new VideoData("video-1", new JobCreator()), "animoji");
        // Runs the pending work, so the field and the started activity are updated before the
        // checks.
        host.pump();

        // Without storage permission the WhatsApp path falls back to typing the link, as an
        // ordinary app gets.
        assertEquals("http://video/link", field.getText().toString());
        Activity setup = host.currentActivity();
        assertTrue(setup instanceof KeyboardSetupActivity);
        assertTrue(setup.getIntent().getBooleanExtra("permissions_mode", false));
        assertEquals(null, shadowOf(host.app).getNextStartedService());
    }
}
