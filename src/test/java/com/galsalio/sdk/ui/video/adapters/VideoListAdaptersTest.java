/*
 * Tests the three list adapters against videos built in setUp. setUp makes, titles and publishes
 * two videos into the community category: cat first and dog second. The server adapter must list
 * both with dog first. The search adapter is fed the ids from a separate search call, and playing
 * a result must log its category. The cursor adapter reads both rows from the database. A
 * controller download must start VideoDownloadService. tearDown stops the server and clears the
 * SDK instance.
 */
package com.galsalio.sdk.ui.video.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.service.VideoDownloadService;
import com.galsalio.sdk.ui.video.VideoListKit;
import com.galsalio.sdk.ui.video.VideoListKit.ListActivity;
import com.galsalio.sdk.ui.video.views.VideoListItemView;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The video lists in a host app's activity, against the stand-in server and the database. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdaptersTest {

    private final AppHost host = new AppHost();
    private StandInServer server;
    private VideoData cat;
    private VideoData dog;
    private ListActivity activity;

    @Before
    public void setUp() throws Exception {
        server = VideoListKit.startApp(host);
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // The order of these steps sets the order of the videos: dog is made and published after
        // cat.
        cat = VideoListKit.makeVideo(host);
        dog = VideoListKit.makeVideo(host);
        VideoListKit.title(host, activity, cat, "Cat song", "#cat #song");
        VideoListKit.title(host, activity, dog, "Dog song", "#dog #song");
        VideoListKit.publish(host, cat, "community");
        VideoListKit.publish(host, dog, "community");
    }

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    @Test
    public void serverListShowsTheServersVideos() {
        ServerVideoListAdapter adapter = VideoListKit.showServerList(activity, "community");

        assertTrue("list not shown", host.runUntil(() -> activity.card("Cat song") != null, 20000));
        assertNotNull(activity.card("Dog song"));
        // Exactly the two published videos; nothing else is in the category.
        assertEquals(2, adapter.getListItemCount());
        // newest first
        assertEquals(dog.getId(), adapter.getItemAtPos(0).video.getId());
    }

    @Test
    public void searchShowsItsMatches() {
        SearchVideoListAdapter adapter = new SearchVideoListAdapter(activity);
        activity.list.setAdapter(adapter);
        // The adapter only gets its ids from setCachedIDList, so the search is run separately and
        // its result is passed in.
        adapter.init(VideoListKit.restApi(), "search");
        VideoListKit.restApi().searchVideoIds("dog", new com.galsalio.sdk.content.VideoRestAPI.IOnVideoIdsListener() {
            @Override
            public void onVideoIds(List<String> found) {
                adapter.setCachedIDList(found);
            }

            @Override
            public void onVideoIdsError() {
            }
        });

        assertTrue("matches not shown", host.runUntil(() -> activity.card("Dog song") != null, 20000));
        assertEquals(1, adapter.getListItemCount());
        // Only the match is bound, so the cat card is absent.
        assertNull(activity.card("Cat song"));

        // a play of a result is tracked in the list's category
        ((VideoListItemView) activity.card("Dog song")).onVideoPlaying();
        boolean tracked = false;
        // Any log entry under this tag that names the search category is enough; the OR keeps a
        // match once it is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            tracked |= item.msg.contains("videoCategory=search");
        }
        assertTrue(tracked);
    }

    @Test
    public void theKeyboardsControllerDownloadsAPublishedVideo() {
        VideoData published = VideoListKit.serverVideo(host, dog.getId());
        // Earlier services are cleared, so the next started service can only be the one this
        // download starts.
        shadowOf(host.app).clearStartedServices();

        // The server's copy is downloaded, which is the published form of the video.
        assertTrue(new VideoListItemController(host.app).downloadVideo(published));
        assertEquals(VideoDownloadService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cursorListShowsTheSavedVideos() {
        CursorVideoListAdapter adapter = VideoListKit.showSavedVideos(host, activity);

        assertTrue("list not shown", host.runUntil(() -> activity.card("Cat song") != null, 20000));
        assertNotNull(activity.card("Dog song"));
        // Both user videos are stored as rows, so the cursor list counts two.
        assertEquals(2, adapter.getListItemCount());
    }
}
