/*
 * Runs VideoDownloadService against a JDK HttpServer on loopback that serves 300 KiB of seeded
 * random bytes, with the media scanner shadowed by ScanningMediaScanner. The test registers itself
 * on VideoEventBus and collects VideoDownloadEvents: state changes, progress, completion and
 * errors. A video row must exist before the save intent starts. The service then moves from QUEUED
 * to NONE, writes the file and stores its local path back in the row.
 */
package com.galsalio.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsalio.sdk.content.JobManager;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.ui.video.events.VideoDownloadEvent;
import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.video.ScanningMediaScanner;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/** The download job: the service saves a video's file and reports it on the video bus. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class VideoDownloadServiceTest {

    private final AppHost host = new AppHost();
    private final List<VideoDownloadEvent> events = new ArrayList<>();
    /**
     * 300 KiB is large enough to produce several progress events.
     */
    private final byte[] videoBytes = new byte[300 * 1024];
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        Galsalio2Init.init(host.app, true);
        // Seed 7 fixes the bytes, and the saved file is compared with them byte for byte.
        new Random(7).nextBytes(videoBytes);
        // Port 0 lets the system pick a free port, which the test reads back to build the URL. A
        // backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/videos/vid-1.mp4", exchange -> {
            exchange.sendResponseHeaders(200, videoBytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(videoBytes);
            }
        });
        http.start();
        // Registered after the server is up, and unregistered in tearDown before the server stops.
        VideoEventBus.get().register(this);
    }

    @After
    public void tearDown() {
        VideoEventBus.get().unregister(this);
        http.stop(0);
        GalsalioContext.clearInstance();
    }

    @Subscribe
    public void onVideoDownloadEvent(VideoDownloadEvent event) {
        events.add(event);
    }

    @Test
    public void savesTheVideoFileWithProgressAndCompletion() throws Exception {
        VideoData video = new VideoData("vid-1", new JobCreator());
        video.setFinalVideoUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/videos/vid-1.mp4");
        VideoDatabaseHelper.addVideo(host.app, video, null);
        // The service reads the row, so the insert has to be visible first.
        assertTrue(host.runUntil(() -> VideoDatabaseHelper.getVideoSync(host.app, "vid-1") != null, 5000));

        host.app.startService(VideoDownloadService.getSaveIntent(host.app, video));
        // Waits up to 20 s for the last event to be the state change to NONE.
        assertTrue("not saved", host.runUntil(() -> !events.isEmpty()
                && events.get(events.size() - 1).type == VideoDownloadEvent.Type.STATE_CHANGE
                && events.get(events.size() - 1).status == com.galsalio.sdk.video.VideoDownloadState.Status.NONE, 20000));

        List<String> states = events.stream().filter(e -> e.type == VideoDownloadEvent.Type.STATE_CHANGE)
                .map(e -> e.status.name()).collect(Collectors.toList());
        // The full sequence of states, in order, for a video whose final URL is already known.
        assertEquals("[QUEUED, WAITING_FOR_URL, DOWNLOADING, MEDIA_SCAN, NONE]", states.toString());
        List<Integer> percents = events.stream().filter(e -> e.type == VideoDownloadEvent.Type.PROGRESS)
                .map(e -> e.percent).collect(Collectors.toList());
        // Progress is reported more than twice and ends at 100.
        assertTrue(percents.size() > 2);
        assertEquals(100, (int) percents.get(percents.size() - 1));
        VideoDownloadEvent complete = events.stream().filter(e -> e.type == VideoDownloadEvent.Type.COMPLETE)
                .findFirst().get();
        assertEquals("vid-1", complete.video.getId());
        File saved = new File(complete.video.getLocalUriStr());
        assertArrayEquals(videoBytes, Files.readAllBytes(saved.toPath()));
        // The row's local URI is written after the file, so it is polled until it matches the
        // saved path.
        assertTrue(host.runUntil(() -> saved.getPath().equals(
                VideoDatabaseHelper.getVideoSync(host.app, "vid-1").getLocalUriStr()), 5000));
        // Once the download is finished, the service keeps no state for the id.
        assertNull(VideoDownloadService.getDownloadStateFromService("vid-1"));
    }

    /**
     * Errors are compared by identity with the ErrorMessage constant.
     */
    private boolean hasError(ErrorMessage error) {
        return events.stream().anyMatch(e -> e.type == VideoDownloadEvent.Type.ERROR && e.error == error);
    }

    @Test
    public void resumingAVideoThatIsNotStoredEndsInAnError() {
        // A resume for a video that was never stored ends in JOB_INVALID_HD_LINK.
        host.app.startService(VideoDownloadService.getResumeDownloadIntent(host.app, new VideoData("vid-none", new JobCreator())));

        assertTrue(host.runUntil(() -> hasError(ErrorMessage.JOB_INVALID_HD_LINK), 5000));
    }

    @Test
    public void aVideoWaitingForItsHdLinkFailsWhenTheWaitTimesOut() {
        VideoData video = new VideoData("vid-2", new JobCreator());
        VideoDatabaseHelper.addVideo(host.app, video, null);
        assertTrue(host.runUntil(() -> VideoDatabaseHelper.getVideoSync(host.app, "vid-2") != null, 5000));
        // a job is running and its HD link is still to come
        JobManager.getCurrentJobState().reset();
        JobManager.getCurrentJobState().create = true;

        host.app.startService(VideoDownloadService.getSaveIntent(host.app, video));
        // runFor gives the service time to start. idleFor then moves the main-looper clock 10 s
        // ahead, past the wait, so the timeout fires.
        host.runFor(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Resets the shared job state again so it does not carry into other tests.
        JobManager.getCurrentJobState().reset();

        assertTrue(hasError(ErrorMessage.JOB_INVALID_HD_LINK));
    }
}
