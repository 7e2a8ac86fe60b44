/*
 * Shows VideoPreviewFragment for a video made through VideoListKit and saves it with a title and
 * tags. The video's id reaches the fragment through a details Bundle in the intent. Once the
 * fragment has loaded the video, the test fills in the title and tag fields and taps save. It then
 * checks, in order, the activity's save callback, the database row, the title on the server, the
 * disabled save button and, last, the local download.
 */
package com.galsalio.sdk.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.intents.GalsalioIntents;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.video.ScanningMediaScanner;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The preview of a freshly made video in the screen that shows it: title, tags and save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class VideoPreviewFragmentTest {

    /**
     * Hosts the preview fragment in fragment_container and records every video it is asked to
     * save, in order.
     */
    public static class PreviewActivity extends AppCompatActivity implements VideoDetailFragment.Listener {
        final List<VideoData> saved = new ArrayList<>();
        VideoPreviewFragment preview;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_Galsalio);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_single_fragment);
            preview = VideoPreviewFragment.newInstance(0);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, preview).commit();
        }

        @Override
        public void onSaveVideo(VideoData video) {
            saved.add(video);
        }
    }

    private final AppHost host = new AppHost();
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    @Test
    public void saveStoresTitleAndTagsAndDownloadsTheVideo() throws Exception {
        server = VideoListKit.startApp(host);
        VideoData made = VideoListKit.makeVideo(host);
        // A new, empty JobCreator becomes the SDK's current job before the preview opens.
        GalsalioContext.getInstance().setJob(new JobCreator());
        Bundle details = new Bundle();
        // The id of the finished video is put in the details Bundle, which is passed under
        // EXTRA_VIDEO_DETAILS.
        details.putString(GalsalioIntents.EXTRA_JOB_ID, made.getId());
        Intent intent = new Intent(host.app, PreviewActivity.class).putExtra(VideoDetailFragment.EXTRA_VIDEO_DETAILS, details);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The fields are filled only after the fragment has loaded the video, since they belong to
        // it.
        assertTrue("no video", host.runUntil(() -> activity.preview.getVideo() != null, 5000));

        ((EditText) activity.findViewById(R.id.videodetail_title)).setText("Beach day");
        ((EditText) activity.findViewById(R.id.videodetail_tags)).setText("#sun");
        activity.findViewById(R.id.videodetail_saveBtn).performClick();

        // The activity's onSaveVideo is the first sign that the save happened.
        assertTrue("not saved", host.runUntil(() -> !activity.saved.isEmpty(), 10000));
        // Read back from the database, not from the fragment, so this checks the stored row.
        VideoData stored = VideoDatabaseHelper.getVideoSync(host.app, made.getId());
        assertEquals("Beach day", stored.getTitle());
        assertEquals("#sun", stored.getTags());
        assertTrue(stored.isSaved());
        // The server copy is updated asynchronously, so it is polled.
        assertTrue("title not on the server", host.runUntil(
                () -> "Beach day".equals(VideoListKit.serverVideo(host, made.getId()).getTitle()), 5000));
        // After a save the button is no longer clickable.
        assertFalse(activity.findViewById(R.id.videodetail_saveBtn).isClickable());
        // The download finishes last, so it has the longest wait; a local URI in the row means it
        // is done.
        assertTrue("not downloaded", host.runUntil(
                () -> VideoDatabaseHelper.getVideoSync(host.app, made.getId()).getLocalUriStr() != null, 20000));
    }
}
