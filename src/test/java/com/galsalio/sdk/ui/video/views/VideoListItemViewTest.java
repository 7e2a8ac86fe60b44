/*
 * Exercises the actions on a VideoListItemView against the database and a StandInServer. setUp
 * makes two videos: dog is titled and published into community, while mine is left untitled and
 * unpublished. So the server list shows only dog, and mine shows the default title in the saved
 * list. The tests check like, report and download; rename and delete; opening the full-screen
 * preview; and rebinding a card to a video that has an owner.
 */
package com.galsalio.sdk.ui.video.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsalio.sdk.R;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.video.ServerVideoData;
import com.galsalio.sdk.ui.base.VideoFragment;
import com.galsalio.sdk.ui.video.PreviewActivityFullscreen;
import com.galsalio.sdk.ui.video.VideoListKit;
import com.galsalio.sdk.ui.video.VideoListKit.ListActivity;
import com.galsalio.sdk.video.ScanningMediaScanner;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A video card's actions, on a card of the server's list and on one of the saved videos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class VideoListItemViewTest {

    private final AppHost host = new AppHost();
    private StandInServer server;
    private VideoData dog;
    private VideoData mine;
    private ListActivity activity;

    @Before
    public void setUp() throws Exception {
        server = VideoListKit.startApp(host);
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        dog = VideoListKit.makeVideo(host);
        mine = VideoListKit.makeVideo(host);
        VideoListKit.title(host, activity, dog, "Dog song", "#dog");
        VideoListKit.publish(host, dog, "community");
    }

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    /**
     * Shows the community list afresh on each call and waits for the card with that title.
     */
    private VideoListItemView serverCard(String title) {
        VideoListKit.showServerList(activity, "community");
        assertTrue("no card", host.runUntil(() -> activity.card(title) != null, 20000));
        return (VideoListItemView) activity.card(title);
    }

    /**
     * Reads the row again on each call, so polls see new writes; null once the row is gone.
     */
    private VideoData stored(VideoData video) {
        return VideoDatabaseHelper.getVideoSync(host.app, video.getId());
    }

    @Test
    public void likeReportAndDownloadActOnTheDatabaseAndServer() {
        VideoListItemView card = serverCard("Dog song");

        card.findViewById(R.id.btnLike).performClick();
        // The like button is selected at once, before the database write the next line waits for.
        assertTrue(card.findViewById(R.id.btnLike).isSelected());
        assertTrue("like not stored", host.runUntil(() -> stored(dog).isLiked(), 5000));

        card.findViewById(R.id.btnMore).performClick();
        // The report option is in the dropdown, which must be open before the option is clicked.
        assertEquals(View.VISIBLE, card.findViewById(R.id.moreOptsDropdown).getVisibility());
        card.findViewById(R.id.reportMenuOpt).performClick();
        assertTrue("report not stored", host.runUntil(() -> stored(dog).isUserReported(), 5000));
        // Dog has been reported once, so the server counts exactly one report.
        assertEquals(1, VideoListKit.serverVideo(host, dog.getId()).getNumReports());

        card.findViewById(R.id.btnDwn).performClick();
        assertTrue("not downloaded", host.runUntil(() -> stored(dog).getLocalUriStr() != null, 20000));
        // The button's selected state follows the download, so it has its own wait.
        assertTrue(host.runUntil(() -> card.findViewById(R.id.btnDwn).isSelected(), 5000));
    }

    @Test
    public void editAndDeleteActOnOnesSavedVideo() {
        VideoListKit.showSavedVideos(host, activity);
        String untitled = activity.getString(R.string.z2_videodetail_default_title);
        assertTrue("no card", host.runUntil(() -> activity.card(untitled) != null, 20000));
        // Only mine is untitled, so this is mine's card.
        View card = activity.card(untitled);

        EditText title = card.findViewById(R.id.videoTitle);
        title.setText("Renamed");
        // The title is committed on the IME done action, not on each change to the text.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("title not stored", host.runUntil(() -> "Renamed".equals(stored(mine).getTitle()), 5000));
        assertTrue("title not on the server", host.runUntil(
                () -> "Renamed".equals(VideoListKit.serverVideo(host, mine.getId()).getTitle()), 5000));

        card.findViewById(R.id.btnMore).performClick();
        card.findViewById(R.id.deleteMenuOpt).performClick();
        // Delete asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("not deleted", host.runUntil(() -> stored(mine) == null, 5000));
    }

    @Test
    public void fullscreenPreviewOpensForTheVideo() {
        VideoListItemView card = serverCard("Dog song");

        card.findViewById(R.id.fullscreen_btn).performClick();
        // Runs the queued start of the full-screen activity, so currentActivity returns it.
        host.pump();

        assertTrue(host.currentActivity() instanceof PreviewActivityFullscreen);
        PreviewActivityFullscreen preview = (PreviewActivityFullscreen) host.currentActivity();
        VideoFragment fragment = (VideoFragment) preview.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        IVideoController player = fragment.getmVideoController();
        // The player is given the video's high-quality playback URL and is loading or already
        // playing.
        assertEquals(dog.getHighQPlaybackUrl(), player.getFreezeState().getVideoUrl());
        assertTrue(player.isLoading() || player.isPlaying());
    }

    @Test
    public void aRecycledCardShowsTheNextOwnersPicture() {
        VideoListItemView card = serverCard("Dog song");
        View icon = card.findViewById(R.id.user_thumbnail_imageview);
        // the server names no owner of its videos
        assertEquals(View.GONE, icon.getVisibility());

        // A server video that names an owner; setVideo rebinds the same card to it, as recycling
        // would.
        ServerVideoData owned = new ServerVideoData();
        owned.id = "vid-ann";
        owned.userName = "ann";
        card.setVideo(new VideoData(owned), "community", activity);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
