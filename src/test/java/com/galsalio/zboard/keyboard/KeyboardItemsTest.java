/*
 * Tests the keyboard's two list item views outside the keyboard, hosted in VideoListKit's
 * ListActivity. One is an emoji item built by hand around an image view. The other is a
 * GalsalioKeyboardItem inflated in place of VideoListItemView from a host layout. setUp starts the
 * app with its server, makes a video, gives it a title and tag, and gets it again by id through
 * serverVideo. Both tests therefore work on that returned copy. Each test calls setVideo, then
 * waits for an image to appear, since the images arrive some time after the call.
 */
package com.galsalio.zboard.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsalio.sdk.cache.extra.ExtendedImageView;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.ui.video.VideoListKit;
import com.galsalio.sdk.ui.video.VideoListKit.ListActivity;
import com.galsalio.sdk.ui.video.views.VideoListItemView;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard's list items, each in a host app's layout, showing a video of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardItemsTest {

    private final AppHost host = new AppHost();
    private StandInServer server;
    private ListActivity activity;
    private VideoData video;

    @Before
    public void setUp() throws Exception {
        server = VideoListKit.startApp(host);
        // setup() takes the activity through create, start and resume, so it can hold content
        // views at once.
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        VideoData made = VideoListKit.makeVideo(host);
        // The title is longer than the item shows, which the second test's cut title relies on.
        VideoListKit.title(host, activity, made, "A dog song with a long title", "#dog");
        // The tests use the video that serverVideo returns for the made video's id, not the made
        // object itself.
        video = VideoListKit.serverVideo(host, made.getId());
    }

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    @Test
    public void emojiItemShowsTheVideosCharacter() {
        EmojiKeyboardItem item = new EmojiKeyboardItem(activity);
        ExtendedImageView image = new ExtendedImageView(activity, null);
        // The item finds its image by the emoji_image id, so the view gets that id before it is
        // added. 96 by 96 px gives it a size to draw in.
        image.setId(R.id.emoji_image);
        item.addView(image, new FrameLayout.LayoutParams(96, 96));
        activity.setContentView(item);

        item.setVideo(video, "keyboard", activity);

        // The character has arrived once the image holds a drawable; up to 10000 ms are allowed.
        assertTrue("no character", host.runUntil(() -> image.getDrawable() != null, 10000));
    }

    @Test
    public void keyboardItemShowsTheVideoWithAShortTitle() {
        // a host layout with the keyboard item as the card
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        // Each VideoListItemView tag in the layout becomes a GalsalioKeyboardItem with the same
        // attributes. Any other tag returns null, and the inflater then makes it as usual.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return VideoListItemView.class.getName().equals(name) ? new GalsalioKeyboardItem(context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The older overload goes through the same mapping with no parent.
                return onCreateView(null, name, context, attrs);
            }
        });
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // With attachToRoot false, the frame only supplies layout params and the layout's root is
        // returned. The cast works only because that root is the replaced item.
        GalsalioKeyboardItem item = (GalsalioKeyboardItem) inflater.inflate(R.layout.view_video_item_container, frame, false);
        frame.addView(item);

        item.setVideo(video, "keyboard", activity);

        // The title is cut to its first 20 characters followed by "...". Of the 28 characters in
        // "A dog song with a long title", "A dog song with a lo" is kept.
        assertEquals("A dog song with a lo...", ((TextView) item.findViewById(R.id.videoTitle)).getText().toString());
        ExtendedImageView thumbnail = item.findViewById(R.id.thumbnail_background);
        assertTrue("no thumbnail", host.runUntil(() -> thumbnail.getDrawable() != null, 10000));
        // The keyboard item keeps the fullscreen button INVISIBLE.
        assertEquals(View.INVISIBLE, item.findViewById(R.id.fullscreen_btn).getVisibility());
    }
}
