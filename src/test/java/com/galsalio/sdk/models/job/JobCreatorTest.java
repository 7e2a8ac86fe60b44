/*
 * Checks JobCreator against the shop model parsed by ContentJSONParserTest, which must be prepared
 * with its own preferences file before use. Three paths are covered. Setters decide the JSON
 * request. Cloning a server video picks bundle and story objects from the model. A job stored
 * through VideoDatabaseHelper comes back holding only ids until setModel resolves them against the
 * model.
 */
package com.galsalio.sdk.models.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galsalio.sdk.content.db.ContentJSONParserTest;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.json.JSONParser;
import com.galsalio.sdk.models.BGStage;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ClonedBackground;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.models.UserBackground;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.video.ServerVideoData;
import com.galsalio.zboard.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobCreatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentJSONModel shop;

    @Before
    public void loadShop() throws Exception {
        shop = ContentJSONParserTest.parseShop(app);
        shop.prepare(app.getSharedPreferences("shop", Context.MODE_PRIVATE));
    }

    @Test
    public void settersGiveTheIdsTheJobSends() throws Exception {
        CharBundle bundle = shop.getBundleById(1);
        CharStory story = bundle.getStoryById(101);
        JobCreator job = new JobCreator();
        job.setBundle(bundle);
        // A story position of 2 is reported as 3 by getStoryPosition, and the featured flag reads
        // 1.
        job.setStory(story, 2);
        job.setBackground(story.getDefaultStage());
        job.setAudio(new AudioData("/rec.wav", null, 2500));
        // A pitch-shift level of 1f is sent as pitch 2.0. Audio from a recorded file makes the
        // request type "RECORD".
        job.setAudioFX(EffectType.PITCH_SHIFT, 1f);

        JSONObject json = job.getJson();
        assertEquals("101", json.getString("story"));
        assertEquals("1", json.getString("bundle"));
        assertEquals("1011", json.getString("stage"));
        assertEquals("RECORD", json.getString("type"));
        assertEquals(2.0, json.getDouble("pitch"), 1e-6);
        assertEquals(3, job.getStoryPosition());
        assertEquals(1, job.getStoryFeatured());
        assertEquals(2.5f, job.getAudioDuration(), 1e-6);
        assertEquals(story.characterImage, job.getCharacterImage());
        assertEquals("/rec.wav", job.getAudioFileToUpload());
        // A stage taken from the shop has no background file to upload.
        assertNull(job.getBackgroundFileToUpload());

        // A user background replaces the stage. Its path becomes the file to upload, and "stage"
        // leaves the JSON.
        job.setBackground(new UserBackground("/bg.jpg", false));
        assertEquals("/bg.jpg", job.getBackgroundFileToUpload());
        assertFalse(job.getJson().has("stage"));
    }

    @Test
    public void cloneVideoTakesTheServerVideosIdsAndBackground() throws Exception {
        // The server video names bundle 1, story 102 and stage 0, with its own background image.
        ServerVideoData server = JSONParser.parse(new JSONObject("{\"id\":\"v9\",\"bundleId\":1,\"storyId\":102,"
                + "\"stageId\":0,\"backgroundImage\":\"http://h/v9.jpg\",\"published\":true}"), ServerVideoData.class);
        JobCreator job = new JobCreator();
        // cloneVideo looks the bundle and story up in the model by id, so the job holds the very
        // objects the shop holds.
        job.cloneVideo(new VideoData(server), shop);

        assertSame(shop.getBundleById(1), job.getBundle());
        assertSame(shop.getBundleById(1).getStoryById(102), job.getStory());
        assertTrue(job.getBackground() instanceof ClonedBackground);
        JSONObject json = job.getJson();
        assertEquals("102", json.getString("story"));
        // The background is taken from the cloned video: stage "-2", that video's image URL, and
        // its id as refVideoId.
        assertEquals("-2", json.getString("stage"));
        assertEquals("http://h/v9.jpg", json.getString("imageUrl"));
        assertEquals("v9", json.getString("refVideoId"));
    }

    @Test
    public void storedJobComesBackAndSetModelRebuildsItsObjects() {
        CharStory story = shop.getBundleById(3).getStoryById(301);
        JobCreator job = new JobCreator();
        job.setBundle(shop.getBundleById(3));
        job.setStory(story);
        job.setBackground(story.getDefaultStage());
        job.setAudio(new AudioData("/rec2.wav", null, 1200));
        // Saved synchronously, then read back through the asynchronous getJobData callback.
        VideoDatabaseHelper.saveJobDataSync(app, job);

        final JobCreator[] loaded = new JobCreator[1];
        VideoDatabaseHelper.getJobData(app, new VideoDatabaseHelper.IJobLoadCallback() {
            @Override
            public void onJob(JobCreator stored) {
                loaded[0] = stored;
            }
        });
        assertTrue(new AppHost().runUntil(() -> loaded[0] != null, 5000));
        JobCreator read = loaded[0];
        // The request fields match, but the bundle object is null: the stored job keeps ids, not
        // model objects.
        assertTrue(read.equalsRequest(job));
        assertNull(read.getBundle());

        // setModel turns the stored ids back into the shop's own bundle, story and default stage
        // instances.
        read.setModel(shop);
        assertSame(shop.getBundleById(3), read.getBundle());
        assertSame(story, read.getStory());
        assertEquals(3011, ((BGStage) read.getBackground()).stageId);
        assertEquals(1200, read.getAudio().durationMillis);

        // a story the model does not have is dropped with its id
        read.setStoryId(999);
        read.setModel(shop);
        assertNull(read.getStory());
        assertEquals(0, read.getStoryId());
    }
}
