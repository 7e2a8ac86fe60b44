package com.galsalio.sdk.content;

import static org.junit.Assert.*;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TmpRestScratchTest {
    @Test
    public void rest() throws Exception {
        AppHost host = new AppHost();
        StandInServer server = AppHost.startServer();
        host.pointAt(server);
        Galsalio2Init.init(host.app, true);
        List<NetworkEvent> events = new ArrayList<>();
        NetworkBroadcastInterface network = new NetworkBroadcastInterface(host.app);
        network.addListener((t, e) -> events.add(e));
        network.startService(host.app, GalsalioContext.config().generateNetworkConfig());
        JobCreator job = new JobCreator();
        job.setBundleId(1); job.setStoryId(101);
        File f = new File(host.app.getFilesDir(), "a.wav"); Files.write(f.toPath(), new byte[]{1,2});
        job.setAudio(new AudioData(f.getPath(), new double[0], 1000));
        VideoDatabaseHelper.saveJobDataSync(host.app, job);
        network.processJob("", true);
        assertTrue(host.runUntil(() -> !events.isEmpty() && events.get(events.size()-1).type == NetworkEvent.EventType.ON_JOB_FINISHED, 20000));
        String id = events.get(events.size()-1).jobId;
        network.publishVideo(id, "friends", true);
        network.updateVideo(id, new JSONObject().put("title", "Hello World").put("tags", "greeting"));
        host.runFor(1000);
        VideoRestAPI api = new VideoRestAPI(GalsalioContext.config().generateNetworkConfig());
        List<VideoData> list = new ArrayList<>();
        api.getVideoList("friends", 0, 10, new VideoRestAPI.IOnVideoListListener() {
            public void onVideoList(List<VideoData> v) { list.addAll(v); }
            public void onVideoListError() { fail(); }
        });
        assertTrue(host.runUntil(() -> !list.isEmpty(), 5000));
        System.out.println("VIDEO " + list.get(0).getId() + " " + list.get(0).getTitle() + " " + list.get(0).getHighQPlaybackUrl() + " pub=" + list.get(0).isPublished());
        List<String> ids = new ArrayList<>();
        api.searchVideoIds("hello", new VideoRestAPI.IOnVideoIdsListener() {
            public void onVideoIds(List<String> v) { ids.addAll(v); }
            public void onVideoIdsError() { fail(); }
        });
        assertTrue(host.runUntil(() -> !ids.isEmpty(), 5000));
        List<VideoData> byId = new ArrayList<>();
        api.getVideosById(ids, new VideoRestAPI.IOnVideoListListener() {
            public void onVideoList(List<VideoData> v) { byId.addAll(v); }
            public void onVideoListError() { fail(); }
        });
        assertTrue(host.runUntil(() -> !byId.isEmpty(), 5000));
        boolean[] rep = new boolean[2];
        api.reportVideo(id, (vid, ok) -> { rep[0] = true; rep[1] = ok; });
        api.trackVideoView(id);
        api.trackVideoDownload(id);
        api.update(list.get(0), null, "New title", null, (vid, ok) -> System.out.println("UPDATED " + ok));
        assertTrue(host.runUntil(() -> rep[0], 5000));
        assertTrue(rep[1]);
        host.runFor(1000);
        server.stop();
    }
}
