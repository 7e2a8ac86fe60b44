/*
 * Tests the job controller's timeout and error paths, driving Robolectric's main looper with no
 * network answer. setUp initialises the SDK and a JobController with a NetworkBroadcastInterface
 * and a preview listener that records only errors. It then starts one job and drains the services
 * that start, so each test sees only the services started afterwards. Time advances through
 * idleFor on the main looper, which runs delayed callbacks such as the job's 90-second timeout.
 * tearDown destroys the controller and clears the shared context.
 */
package com.galsalio.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galsalio.sdk.content.util.JobStateManager;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.ClonedBackground;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The job controller's error paths: a server that never answers, a preview without its link. */
@RunWith(RobolectricTestRunner.class)
public class JobControllerTest {

    private final AppHost host = new AppHost();
    /**
     * Errors passed to onPreviewCreatorError, in arrival order; the other callbacks are ignored.
     */
    private final List<ErrorMessage> errors = new ArrayList<>();
    private JobController jobs;
    private final JobCreator job = new JobCreator();

    @Before
    public void setUp() {
        Galsalio2Init.init(host.app, true);
        jobs = new JobController();
        jobs.init(host.app, new NetworkBroadcastInterface(host.app));
        jobs.setPreviewListener(new IJobController.PreviewCreatorListener() {
            @Override
            public void onPreviewCreated(String jobId) {
            }

            @Override
            public void onPreviewCreatorError(ErrorMessage error) {
                errors.add(error);
            }

            @Override
            public void onPreviewCreatorProgress(int progress, JobStateManager.JobStep step) {
            }
        });
        // The job gets a bundle, a story, a background and audio before process is called.
        job.setBundleId(1);
        job.setStoryId(1);
        job.setBackground(new ClonedBackground("http://localhost/bg.jpg"));
        job.setAudio(new AudioData(host.app.getFilesDir() + "/voice.wav", null, 2000));
        jobs.process(job);
        // any job still running is cancelled before the new one is sent
        assertEquals(Arrays.asList("com.galsalio.sdk.service.ACTION_CANCEL", "com.galsalio.sdk.service.ACTION_PROCESS"),
                startedServiceActions());
    }

    @After
    public void tearDown() {
        jobs.destroy();
        GalsalioContext.clearInstance();
    }

    /**
     * getNextStartedService removes each intent it returns, so this drains the queue and a later
     * call sees only newer services.
     */
    private List<String> startedServiceActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private void idleFor(int seconds) {
        // Runs every main-looper task that falls due within that many seconds, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOutAfter90Seconds() {
        // 89 s is under the timeout, so no error yet; two more seconds take the total to 91 and
        // past 90.
        idleFor(89);
        assertTrue(errors.isEmpty());

        idleFor(2);

        assertEquals(Arrays.asList(ErrorMessage.UPLOAD_TIMEOUT), errors);
        // On timeout the controller cancels the service and stops generating the preview.
        assertEquals(Arrays.asList("com.galsalio.sdk.service.ACTION_CANCEL"), startedServiceActions());
        assertFalse(jobs.isGeneratingPreview());
    }

    @Test
    public void aPreviewWithoutLinkStopsTheJob() {
        // A link-preview event with a job id but no link, wrapped in the same intent action and
        // extra that the network broadcast uses.
        NetworkEvent preview = new NetworkEvent(NetworkEvent.EventType.ON_JOB_LINK_PREVIEW);
        preview.jobId = "job-1";
        Intent intent = new Intent(NetworkBroadcastInterface.ACTION_NETWORK);
        intent.putExtra(NetworkBroadcastInterface.EXTRA_EVENT, preview);
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(intent);
        // LocalBroadcastManager delivers on the main looper, so idle runs the delivery and the
        // controller's reaction.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ErrorMessage.JOB_INVALID_PREVIEW_LINK), errors);
        // (job controllers that earlier tests left listening may cancel too)
        assertTrue(startedServiceActions().contains("com.galsalio.sdk.service.ACTION_CANCEL"));
        // the job was stopped, so its timeout is gone too
        idleFor(91);
        assertEquals(1, errors.size());
    }

    /** A job asked for after destroy starts at the next init, though the old job's timeout passed. */
    @Test
    public void aJobAskedForAfterDestroyStartsAtTheNextInit() {
        // After destroy the new request starts no service, and 91 s of idling adds no action.
        jobs.destroy();
        jobs.process(job);
        idleFor(91);

        // The next init starts the held job with the same cancel-then-process pair that setUp saw.
        jobs.init(host.app, new NetworkBroadcastInterface(host.app));

        assertEquals(Arrays.asList("com.galsalio.sdk.service.ACTION_CANCEL", "com.galsalio.sdk.service.ACTION_PROCESS"),
                startedServiceActions());
    }
}
