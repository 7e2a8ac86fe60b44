/*
 * Exercises the content provider through the application's ContentResolver and through
 * VideoDatabaseHelper, which is built on it. Rows of the Video and VideoLikerData tables are
 * addressed by a video id appended to the table URI. Tag suggestions use their own URI, with a
 * prefix as the last path segment, and getType maps table and item URIs to MIME types. The last
 * test writes a VideoData through the helper's asynchronous calls and waits on AppHost.runUntil
 * for the callbacks. It then checks every field read back and the delete.
 */
package com.galsalio.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galsalio.sdk.db.GalsalioTable.Video;
import com.galsalio.sdk.db.GalsalioTable.VideoLikerData;
import com.galsalio.sdk.models.BGStage;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AssetType;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.EffectType;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.models.job.JobState;
import com.galsalio.zboard.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalsalioProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Returns the column of the single row the URI matches. It returns null when the URI matches
     * no row or more than one, so a null after a delete shows the row is gone. An unknown column
     * name throws.
     */
    private String readOnly(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.moveToFirst() && c.getCount() == 1 ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    /**
     * Pairs alternating key and value strings. An odd count throws on the last key.
     */
    private static ContentValues values(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    @Test
    public void videoRowIsInsertedQueriedUpdatedAndDeletedByHash() {
        // The item URI for video "h1". The second row, "h2", is there to show that update and
        // delete by id touch only the matched row.
        Uri h1 = Video.buildVideoUri("h1", app);
        assertNotNull(resolver.insert(Video.getContentUri(app), values(Video.KEY_VIDEO_ID, "h1", Video.KEY_TITLE, "first")));
        resolver.insert(Video.getContentUri(app), values(Video.KEY_VIDEO_ID, "h2", Video.KEY_TITLE, "other"));
        assertEquals("first", readOnly(h1, Video.KEY_TITLE));
        // Neither the save state nor the creation story position is set on insert, so "YES" and
        // "-1" are defaults filled in below the resolver and read back as strings.
        assertEquals("YES", readOnly(h1, Video.KEY_SAVE_STATE));
        assertEquals("-1", readOnly(h1, Video.KEY_CREATION_STORY_POSITION));

        // update and delete return the number of rows changed, which is exactly one for an item
        // URI.
        assertEquals(1, resolver.update(h1, values(Video.KEY_TITLE, "second"), null, null));
        assertEquals("second", readOnly(h1, Video.KEY_TITLE));
        assertEquals("other", readOnly(Video.buildVideoUri("h2", app), Video.KEY_TITLE));

        assertEquals(1, resolver.delete(h1, null, null));
        assertNull(readOnly(h1, Video.KEY_TITLE));
        // After h1 is deleted, the whole table holds only h2.
        try (Cursor all = resolver.query(Video.getContentUri(app), null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
    }

    @Test
    public void likerRowIsInsertedQueriedUpdatedAndDeletedByHash() {
        // The liker item URI is the table URI with the video id appended as a path segment.
        Uri likes = VideoLikerData.getContentUri(app).buildUpon().appendPath("h1").build();
        assertNotNull(resolver.insert(VideoLikerData.getContentUri(app),
                values(VideoLikerData.KEY_VIDEO_ID, "h1", VideoLikerData.KEY_LIKER_UNAME, "ann")));
        assertEquals("ann", readOnly(likes, VideoLikerData.KEY_LIKER_UNAME));
        // The like count is not given on insert, so it reads back as 1.
        assertEquals("1", readOnly(likes, VideoLikerData.KEY_LIKE_COUNT));

        assertEquals(1, resolver.update(likes, values(VideoLikerData.KEY_LIKE_COUNT, "3"), null, null));
        assertEquals("3", readOnly(likes, VideoLikerData.KEY_LIKE_COUNT));

        assertEquals(1, resolver.delete(likes, null, null));
        assertNull(readOnly(likes, VideoLikerData.KEY_LIKER_UNAME));
    }

    @Test
    public void tagsAddedThroughTheSuggestionUriComeBackForTheirPrefix() {
        Uri tags = GalsalioProvider.getTagsUri(app);
        // Tag text goes in SUGGEST_COLUMN_TEXT_1. The "#" form and the plain forms are all matched
        // by the upper-case query below.
        resolver.insert(tags, values(SearchManager.SUGGEST_COLUMN_TEXT_1, "#Sunset"));
        // Three values go in but 2 are counted, so the empty ContentValues, which has no text, is
        // not stored.
        assertEquals(2, resolver.bulkInsert(tags, new ContentValues[] {
                values(SearchManager.SUGGEST_COLUMN_TEXT_1, "sunrise"),
                values(SearchManager.SUGGEST_COLUMN_TEXT_1, "beach"), new ContentValues() }));

        // The prefix "SUN" matches "sunrise" and "#Sunset" regardless of case, but not "beach".
        // The expected order is sunrise first, then #Sunset, with 2 in column 0 and its lower-case
        // form "sunset" in column 2.
        try (Cursor c = resolver.query(tags.buildUpon().appendPath("SUN").build(), null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("sunrise", c.getString(1));
            c.moveToNext();
            assertEquals(2, c.getInt(0));
            assertEquals("#Sunset", c.getString(1));
            assertEquals("sunset", c.getString(2));
        }
        // The bare tags URI, with no prefix segment, returns no rows.
        try (Cursor none = resolver.query(tags, null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void getTypeNamesEachTableUriAndRejectsTheOthers() {
        // getType is called on the provider object itself, reached through a client acquired by
        // authority. The client is closed at the end.
        ContentProviderClient client = resolver.acquireContentProviderClient(GalsalioProviderUtil.getAuthority(app));
        ContentProvider provider = client.getLocalContentProvider();
        assertEquals(Video.CONTENT_TYPE, provider.getType(Video.getContentUri(app)));
        assertEquals(Video.CONTENT_ITEM_TYPE, provider.getType(Video.buildVideoUri("h1", app)));
        assertEquals(VideoLikerData.CONTENT_TYPE, provider.getType(VideoLikerData.getContentUri(app)));
        assertEquals(VideoLikerData.CONTENT_ITEM_TYPE,
                provider.getType(VideoLikerData.getContentUri(app).buildUpon().appendPath("h1").build()));
        // The tags URI has no MIME type, so getType throws IllegalArgumentException for it.
        try {
            provider.getType(GalsalioProvider.getTagsUri(app));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        client.close();
    }

    @Test
    public void videoDataRoundTripThroughTheHelper() {
        // The bundle, story and stage are built by hand so each field read back traces to one
        // setter: bundle 3, story 301, stage 3011, 2500 ms of audio and an fx level of 0.5.
        CharBundle bundle = new CharBundle();
        bundle.bundleId = 3;
        bundle.trackingName = "monsters";
        CharStory story = new CharStory();
        story.storyId = 301;
        story.trackingName = "roar";
        story.characterImage = "http://h/c.png";
        BGStage stage = new BGStage();
        stage.stageId = 3011;
        stage.stageImage = "http://h/s.png";
        JobCreator job = new JobCreator();
        job.setBundle(bundle);
        job.setStory(story);
        job.setBackground(stage);
        job.setAudio(new AudioData("/rec.wav", null, 2500));
        job.setAudioFX(EffectType.PITCH_SHIFT, 0.5f);
        VideoData video = new VideoData("vid1", job);
        video.jobStatus = JobState.PROGRESS;
        video.setTimeCreated(1700000000123L);
        video.setTitle("hello");

        // Callbacks write into arrays because lambdas capture only effectively final locals. A
        // null slot means that callback has not run yet.
        final Boolean[] written = new Boolean[2];
        final VideoData[] read = new VideoData[1];
        // These calls are queued without waiting. The assertions on the HD URL and the saved flag
        // need the update and updateSetSaved to land before getVideo reads the row.
        VideoDatabaseHelper.addVideo(app, video, null);
        VideoDatabaseHelper.updateValue(app, "vid1", Video.KEY_VIDEO_HD, "http://h/vid1.mp4", null);
        VideoDatabaseHelper.updateSetSaved(app, "vid1", success -> written[0] = success);
        // Marking as saved an id that has no row reports false.
        VideoDatabaseHelper.updateSetSaved(app, "missing", success -> written[1] = success);
        VideoDatabaseHelper.getVideo(app, "vid1", stored -> read[0] = stored);
        // Waits up to 5000 ms for the read and the last write to report back.
        assertTrue(new AppHost().runUntil(() -> read[0] != null && written[1] != null, 5000));
        assertTrue(written[0]);
        assertFalse(written[1]);

        VideoData stored = read[0];
        assertEquals("vid1", stored.getId());
        assertEquals(3, stored.getBundleId());
        assertEquals(301, stored.getStoryId());
        assertEquals("monsters", stored.getBundleNameForTracking());
        assertEquals("roar", stored.getStoryNameForTracking());
        assertEquals(3011, stored.getStageId());
        assertEquals(AssetType.GALSALIO, stored.getBackgroundType());
        assertEquals("http://h/s.png", stored.getBackgroundImage());
        assertEquals("http://h/c.png", stored.getCharacterImage());
        // 2500 ms of audio reads back as 2.5 seconds.
        assertEquals(2.5f, stored.getAudioDuration(), 1e-6);
        assertEquals(0.5f, stored.getFxLevel(), 1e-6);
        assertEquals(1700000000123L, stored.getTimeCreated());
        assertEquals("hello", stored.getTitle());
        assertEquals("http://h/vid1.mp4", stored.getRemoteFinalVideoUrl());
        assertEquals(JobState.PROGRESS, stored.jobStatus);
        assertTrue(stored.isSaved());
        // The video was added on this device and marked saved, but it was never published.
        assertTrue(stored.isCreatedOnDevice());
        assertFalse(stored.isPublished());

        final Boolean[] deleted = new Boolean[1];
        // deleteVideo takes the stored object. Afterwards the synchronous lookup by id returns
        // null.
        VideoDatabaseHelper.deleteVideo(app, stored, success -> deleted[0] = success);
        assertTrue(new AppHost().runUntil(() -> deleted[0] != null, 5000));
        assertTrue(deleted[0]);
        assertNull(VideoDatabaseHelper.getVideoSync(app, "vid1"));
    }
}
