/*
 * Runs jobs through the network service against a local server started by AppHost and checks the
 * order of job events each run reports. setUp points the app at that server, initializes the SDK
 * and starts the service with a listener that records every event carrying a job id. runJob saves
 * a job, asks the service to process it and waits for a final event. The last test drives a
 * JobManager directly with an overridden server interface. It checks queuing while offline and how
 * a late event for an older job is handled.
 */
package com.galsalio.sdk.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.models.UserBackground;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.models.job.JobResponseSaver;
import com.galsalio.sdk.models.job.JobState;
import com.galsalio.sdk.network.ServerInterfaceImpl;
import com.galsalio.sdk.network.ServerInterfaceImpl.ServerState;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.event.NetworkEvent.EventType;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A job run by the network service's JobManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    private final AppHost host = new AppHost();
    /**
     * Each test instance starts its own server, and tearDown stops it.
     */
    private final StandInServer server = AppHost.startServer();
    /**
     * Filled by the service listener and read by the waiting lambda in runJob.
     */
    private final List<NetworkEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        host.pointAt(server);
        Galsalio2Init.init(host.app, true);
        NetworkBroadcastInterface network = new NetworkBroadcastInterface(host.app);
        // Events without a job id are left out, so the lists compare only job steps.
        network.addListener((type, event) -> {
            if (event.jobId != null) {
                events.add(event);
            }
        });
        network.startService(host.app, GalsalioContext.config().generateNetworkConfig());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the SDK singleton so that the next test's init starts from nothing.
        GalsalioContext.clearInstance();
    }

    /** Saves a job for the shop's first story, has the service process it, and waits for its end. */
    private List<EventType> runJob(String audio, String background) throws Exception {
        // The job uses the first bundle of the shop.json resource and that bundle's first story.
        JSONObject bundle = new JSONObject(readResource("shop.json")).getJSONArray("bundles").getJSONObject(0);
        JobCreator job = new JobCreator();
        job.setBundleId(bundle.getInt("bundleId"));
        job.setStoryId(bundle.getJSONArray("stories").getJSONObject(0).getInt("storyId"));
        // The audio path may be null; serverErrorReachesTheListener relies on that.
        job.setAudio(new AudioData(audio, new double[0], 1500));
        if (background != null) {
            job.setBackground(new UserBackground(background, false));
        }
        // The job is written synchronously, so it is stored before processJob is called.
        VideoDatabaseHelper.saveJobDataSync(host.app, job);
        new NetworkBroadcastInterface(host.app).processJob("", true);

        // Waits up to 20 s for the last recorded event to be ON_JOB_FINISHED or ON_ERROR. A
        // timeout fails the assertion.
        assertTrue(host.runUntil(() -> !events.isEmpty() && (events.get(events.size() - 1).type == EventType.ON_JOB_FINISHED
                || events.get(events.size() - 1).type == EventType.ON_ERROR), 20000));
        List<EventType> types = new ArrayList<>();
        for (NetworkEvent event : events) {
            types.add(event.type);
        }
        return types;
    }

    private String file(String name) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        // Each file's content is just its name, so every upload has some bytes.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void stepsWithBackground() throws Exception {
        List<EventType> types = runJob(file("voice.wav"), file("background.jpg"));

        // The image upload step appears because a background was given. stepsWithAudioOnly expects
        // the same list without it.
        assertEquals(Arrays.asList(EventType.ON_JOB_CREATED, EventType.ON_IMAGE_UPLOADED, EventType.ON_AUDIO_UPLOADED,
                EventType.ON_JOB_LINK_PREVIEW, EventType.ON_JOB_LINK_SHARE, EventType.ON_JOB_LINK_FINAL,
                EventType.ON_JOB_RENDERED, EventType.ON_JOB_FINISHED), types);
        // The sixth event, ON_JOB_LINK_FINAL, carries a thumbnail URL built from the server's base
        // URL and the first event's job id.
        assertEquals(server.httpUrl() + "videos/" + events.get(0).jobId + ".jpg", events.get(5).thumbUrl);
        assertTrue(JobManager.getCurrentJobState().isFinishedSuccessfully());
    }

    @Test
    public void stepsWithAudioOnly() throws Exception {
        List<EventType> types = runJob(file("voice.wav"), null);

        assertEquals(Arrays.asList(EventType.ON_JOB_CREATED, EventType.ON_AUDIO_UPLOADED,
                EventType.ON_JOB_LINK_PREVIEW, EventType.ON_JOB_LINK_SHARE, EventType.ON_JOB_LINK_FINAL,
                EventType.ON_JOB_RENDERED, EventType.ON_JOB_FINISHED), types);
        assertTrue(JobManager.getCurrentJobState().isFinishedSuccessfully());
    }

    /** Without audio the job goes straight to processing, which the server refuses. */
    @Test
    public void serverErrorReachesTheListener() throws Exception {
        List<EventType> types = runJob(null, null);

        // Processing is refused right after creation, so no upload events appear.
        assertEquals(Arrays.asList(EventType.ON_JOB_CREATED, EventType.ON_ERROR), types);
        NetworkEvent error = events.get(1);
        // The error is tied to the job that was just created.
        assertEquals(events.get(0).jobId, error.jobId);
        // The error code comes from the server response.
        assertEquals("galsalio_server_group_uploadedaudio", error.error.code);
        assertTrue(error.error.fromServer);
        assertTrue(JobManager.getCurrentJobState().onError);
    }

    /**
     * A job queued while the connection is lost starts once it is back; an earlier job's late
     * final link leaves that job done, whatever the current job's state.
     */
    @Test
    public void connectionBackStartsTheQueuedJobAndLateEventsKeepTheirJobState() {
        // A one-element array, so that the anonymous server below and the test share a value they
        // can change.
        ServerState[] state = {ServerState.INTERNET_LOST};
        List<JSONObject> created = new ArrayList<>();
        // Only getServerState and createJob are replaced, and created collects every job sent to
        // the server.
        JobManager manager = new JobManager(host.app, new ServerInterfaceImpl(null) {
            @Override
            public ServerState getServerState() {
                return state[0];
            }

            @Override
            public void createJob(JSONObject job) {
                created.add(job);
            }
        });
        // Stores an earlier video under the id old-job for the late event to update.
        new JobResponseSaver(host.app).newVideo("old-job", new JobCreator());
        // With the job data cleared, the wait below can tell when startJob has filled it in.
        JobManager.getCurrentJobState().setJobData(null);
        // The server reports INTERNET_LOST here, so the job is prepared but not sent yet.
        manager.startJob(host.app, "", true);
        assertTrue(host.runUntil(() -> JobManager.getCurrentJobState().getJobData() != null, 5000));
        state[0] = ServerState.READY;
        // With the state now READY, the connected event starts the queued job, giving exactly one
        // createJob call.
        manager.onNetworkEvent(EventType.ON_INTERNET_CONNECTED, new NetworkEvent(EventType.ON_INTERNET_CONNECTED));
        assertEquals(1, created.size());

        manager.cancelJob();
        // The late event arrives after the current job was cancelled and names the older job.
        NetworkEvent late = new NetworkEvent(EventType.ON_JOB_LINK_FINAL);
        late.jobId = "old-job";
        manager.onNetworkEvent(late.type, late);
        VideoData[] old = {null};
        VideoDatabaseHelper.getVideo(host.app, "old-job", video -> old[0] = video);
        assertTrue(host.runUntil(() -> old[0] != null, 5000));
        // The late final link marks old-job as done in the database.
        assertEquals(JobState.DONE, old[0].jobStatus);
    }

    private static String readResource(String name) throws Exception {
        // Reads a class-path resource as UTF-8. A missing resource fails the test with an
        // exception.
        InputStream in = JobManagerTest.class.getClassLoader().getResourceAsStream(name);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
