/*
 * Checks that a KeyboardController forwards VideoEventBus download events to its
 * VideoDownloadCallback only when the event's video id matches the static
 * KeyboardController.videoData, and forwards nothing after destroy. Each callback call is recorded
 * as a string in calls, so the whole sequence and its order are compared at the end. The statics
 * videoData, source and shareApp are shared by every controller, so tearDown resets videoData.
 */
package com.galsalio.sdk.ui.keyboard;

import static org.junit.Assert.assertEquals;

import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.ui.video.events.VideoDownloadEvent;
import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.video.VideoDownloadState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download events on the video bus reach the keyboard's callback for its own video only. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardControllerTest {

    /**
     * One entry per callback call, in arrival order.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        KeyboardController.videoData = null;
    }

    @Test
    public void forwardsTheEventsOfItsOwnVideoOnly() {
        KeyboardController controller = new KeyboardController(RuntimeEnvironment.getApplication(),
                new KeyboardController.VideoDownloadCallback() {
                    @Override
                    public void setDownloadState(VideoDownloadState.Status status) {
                        calls.add("state " + status);
                    }

                    @Override
                    public void setDownloadProgress(int progress) {
                        calls.add("progress " + progress);
                    }

                    @Override
                    public void setDownloadComplete(VideoData video, String source, ShareApp shareApp) {
                        calls.add("complete " + video.getId() + " " + video.getLocalUriStr() + " " + source + " " + shareApp);
                    }

                    @Override
                    public void onDownloadError(String videoId, ErrorMessage error) {
                        calls.add("error " + videoId);
                    }
                });
        // own and saved share the id "own" but are separate objects, so matching goes by id; the
        // last assertion shows the completed event's local URI is copied onto own.
        VideoData own = new VideoData("own", new JobCreator());
        KeyboardController.videoData = own;
        KeyboardController.source = "animoji";
        KeyboardController.shareApp = ShareApp.WHATSAPP;

        VideoData other = new VideoData("other", new JobCreator());
        other.setLocalUriStr("/videos/other.mp4");
        // Events for another id must not reach the callback.
        post(VideoDownloadEvent.Type.PROGRESS, other);
        post(VideoDownloadEvent.Type.COMPLETE, other);

        // the service's events carry its own copy of the video
        VideoData saved = new VideoData("own", new JobCreator());
        post(VideoDownloadEvent.Type.STATE_CHANGE, saved);
        post(VideoDownloadEvent.Type.PROGRESS, saved);
        saved.setLocalUriStr("/videos/own.mp4");
        post(VideoDownloadEvent.Type.COMPLETE, saved);
        post(VideoDownloadEvent.Type.ERROR, saved);

        // After destroy, a matching event adds nothing to calls.
        controller.destroy();
        post(VideoDownloadEvent.Type.PROGRESS, saved);

        // The complete entry carries source and shareApp from the statics, not from the event.
        assertEquals(Arrays.asList("state DOWNLOADING", "progress 40",
                "complete own /videos/own.mp4 animoji WHATSAPP", "error own"), calls);
        assertEquals("/videos/own.mp4", own.getLocalUriStr());
    }

    /**
     * Every posted event carries status DOWNLOADING and percent 40, which is where "state
     * DOWNLOADING" and "progress 40" in the expected list come from.
     */
    private static void post(VideoDownloadEvent.Type type, VideoData video) {
        VideoDownloadEvent event = new VideoDownloadEvent(type, video);
        event.status = VideoDownloadState.Status.DOWNLOADING;
        event.percent = 40;
        VideoEventBus.get().post(event);
    }
}
