/*
 * Helpers for the video list tests, built on AppHost and a StandInServer. startApp must run first:
 * it starts the server, grants storage permission, initialises the SDK and waits for the app data.
 * After it, makeVideo sends a job through JobController and waits until the database holds a
 * finished video. title and publish then change that video locally and on the server, and
 * serverVideo reads it back through VideoRestAPI. ListActivity is a bare activity with one
 * RecyclerView. showServerList and showSavedVideos attach an adapter to it, and card finds a bound
 * card by its title. Every wait goes through host.runUntil with a timeout and asserts on the
 * result.
 */
package com.galsalio.sdk.ui.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsalio.sdk.R;
import com.galsalio.sdk.content.VideoRestAPI;
import com.galsalio.sdk.controller.IJobController;
import com.galsalio.sdk.controller.JobController;
import com.galsalio.sdk.core.AppDataUtil;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.GalsalioTable;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.ui.video.adapters.CursorVideoListAdapter;
import com.galsalio.sdk.ui.video.adapters.ServerVideoListAdapter;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * What the video list tests share: the app started against the stand-in server, videos made there
 * through the app's own job flow, and an activity of a host app that shows a list.
 */
public class VideoListKit {

    /** An activity that shows a video list. */
    public static class ListActivity extends AppCompatActivity {
        /**
         * Public, so the helpers can attach adapters to it and tests can search its children.
         */
        public RecyclerView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_Galsalio);
            super.onCreate(savedInstanceState);
            // The RecyclerView is the whole content view, created in code with a vertical linear
            // layout.
            list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            setContentView(list);
        }

        /** The bound card whose title is this, or null. */
        public View card(String title) {
            // Only the children currently attached to the RecyclerView are searched, so a card
            // that is not bound is not found. The first match is returned.
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView titleView = list.getChildAt(i).findViewById(R.id.videoTitle);
                // Children without a videoTitle view are skipped. contentEquals compares against
                // whatever CharSequence type the view holds.
                if (titleView != null && title.contentEquals(titleView.getText())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        }
    }

    /** Shows the server's public list of the category, as the app's community screen would. */
    public static ServerVideoListAdapter showServerList(ListActivity activity, String category) {
        ServerVideoListAdapter adapter = new ServerVideoListAdapter(activity);
        // The adapter is attached before init, so the items it loads bind into this list.
        activity.list.setAdapter(adapter);
        adapter.init(restApi(), category, category, false);
        return adapter;
    }

    /** Shows one's videos from the database, as the app's profile screen would. */
    public static CursorVideoListAdapter showSavedVideos(AppHost host, ListActivity activity) {
        CursorVideoListAdapter adapter = new CursorVideoListAdapter(activity);
        activity.list.setAdapter(adapter);
        // Only rows of the user video type are queried, in the table's default sort order.
        Cursor cursor = host.app.getContentResolver().query(GalsalioTable.Video.getContentUri(host.app), null,
                GalsalioTable.Video.KEY_VIDEO_TYPE + "=?", new String[] {VideoData.TYPE_USER},
                GalsalioTable.Video.DEFAULT_SORT);
        adapter.updateCursor(cursor);
        cursor.close();
        return adapter;
    }

    /** Starts the app against a new stand-in server, with storage permission granted. */
    public static StandInServer startApp(AppHost host) {
        // The order matters: the host must point at the server before the SDK initialises and
        // loads data from it.
        StandInServer server = AppHost.startServer();
        host.pointAt(server);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Galsalio2Init.init(host.app, true);
        new AppDataUtil(host.app).loadAppData();
        // Waits for GalsalioContext to be initialised rather than for a load listener, since the
        // loader here has none.
        assertTrue("app data not loaded", host.runUntil(GalsalioContext::isInitialized, 20000));
        return server;
    }

    /**
     * Builds a new client on each call from the SDK's current network config, so it must only be
     * called after startApp.
     */
    public static VideoRestAPI restApi() {
        return new VideoRestAPI(GalsalioContext.config().generateNetworkConfig());
    }

    /** Records nothing: a voice file is written and sent as a job; the database then holds the video. */
    public static VideoData makeVideo(AppHost host) throws IOException {
        CharBundle bundle = null;
        for (CharBundle each : GalsalioContext.getInstance().getContentModel().bundles) {
            // The bundle == null check keeps the first owned bundle that has stories, even though
            // the loop carries on.
            if (bundle == null && each.isOwned() && !each.getStories().isEmpty()) {
                bundle = each;
            }
        }
        CharStory story = bundle.getStories().get(0);
        // The file is created in the app's files dir and filled with 4096 zero bytes, enough to
        // send as voice audio.
        File voice = File.createTempFile("voice", ".wav", host.app.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[4096]);
        }
        JobCreator job = new JobCreator();
        job.setBundle(bundle);
        job.setStory(story);
        job.setBackground(story.getDefaultStage());
        job.setAudio(new AudioData(voice.getPath(), null, 1000));

        // A one-element array, so the anonymous listener can hand the id back out.
        String[] videoId = {null};
        JobController jobs = new JobController();
        jobs.init(host.app, new NetworkBroadcastInterface(host.app));
        jobs.setKeyboardListener(new IJobController.KeyboardListener() {
            @Override
            public void onFinalVideoLink(String jobId) {
                // The job id from the final video link is the key used below to look the video up
                // in the database.
                videoId[0] = jobId;
            }

            @Override
            public void onJobError(NetworkError error) {
            }

            @Override
            public void onShareVideoLink(String link) {
            }
        });
        jobs.process(job);
        VideoData[] video = {null};
        // Each poll reads the database row for the id again. The wait ends only when the listener
        // has fired and the row has a final video URL.
        assertTrue("no video made", host.runUntil(() -> {
            video[0] = videoId[0] == null ? null : VideoDatabaseHelper.getVideoSync(host.app, videoId[0]);
            return video[0] != null && video[0].hasFinalVideoUrl();
        }, 30000));
        // The controller is destroyed once the video is ready, so it stops hearing the jobs of
        // later calls.
        jobs.destroy();
        return video[0];
    }

    /** Titles and tags one's video (in the database and on the server), as its owner does. */
    public static void title(AppHost host, ListActivity activity, VideoData video, String title, String tags) {
        // Both callbacks must report success, one flag for each.
        boolean[] written = {false, false};
        new VideoListItemController(activity).editMetadata(video, title, tags,
                success -> written[0] = success, (id, success) -> written[1] = success);
        assertTrue("not titled", host.runUntil(() -> written[0] && written[1], 10000));
    }

    /** Publishes one's video into the category of the server's public lists. */
    public static void publish(AppHost host, VideoData video, String category) {
        // Publishing is asynchronous, so the server is polled until it reports the video as
        // published.
        new NetworkBroadcastInterface(host.app).publishVideo(video.getId(), category, true);
        assertTrue("not published", host.runUntil(() -> {
            VideoData published = serverVideo(host, video.getId());
            return published != null && published.isPublished();
        }, 10000));
    }

    /** The server's video of this id, or null when the server does not answer with it. */
    public static VideoData serverVideo(AppHost host, String id) {
        VideoData[] found = {null};
        // Set on success and on error alike, so the wait ends as soon as the server answers either
        // way.
        boolean[] answered = {false};
        restApi().getVideosById(Arrays.asList(id), new VideoRestAPI.IOnVideoListListener() {
            @Override
            public void onVideoList(List<VideoData> videos) {
                // An empty answer gives null.
                found[0] = videos.isEmpty() ? null : videos.get(0);
                answered[0] = true;
            }

            @Override
            public void onVideoListError() {
                answered[0] = true;
            }
        });
        // The result of the wait is ignored, so a timeout also returns null.
        host.runUntil(() -> answered[0], 10000);
        return found[0];
    }
}
