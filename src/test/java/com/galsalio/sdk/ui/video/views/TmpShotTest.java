package com.galsalio.sdk.ui.video.views;

import static org.junit.Assert.assertTrue;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.ui.video.VideoListKit;
import com.galsalio.sdk.ui.video.VideoListKit.ListActivity;
import com.galsalio.sdk.ui.video.adapters.ServerVideoListAdapter;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    @Test
    public void shot() throws Exception {
        AppHost host = new AppHost();
        StandInServer server = VideoListKit.startApp(host);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        VideoData dog = VideoListKit.makeVideo(host);
        VideoListKit.title(host, activity, dog, "Dog song", "#dog");
        VideoListKit.publish(host, dog, "community");
        ServerVideoListAdapter adapter = new ServerVideoListAdapter(activity);
        activity.list.setAdapter(adapter);
        adapter.init(VideoListKit.restApi(), "community", "community", false);
        assertTrue(host.runUntil(() -> activity.card("Dog song") != null, 20000));
        host.runFor(2000);
        host.screenshot(activity, "tmp_list");
        activity.card("Dog song").findViewById(R.id.fullscreen_btn).performClick();
        host.pump();
        host.runFor(1000);
        host.screenshot(host.currentActivity(), "tmp_fullscreen");
        server.stop();
        GalsalioContext.clearInstance();
    }
}
