/*
 * Static helpers for story-job tests: setUpDevice starts a StandInServer, points the host at it
 * and prepares permissions, TestVoice and a share target in the package manager, while tapStory
 * waits until a grid holds a tappable story. Callers own the returned server and must stop it.
 */
package com.galsalio.sdk.ui.keyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsalio.sdk.R;
import com.galsalio.sdk.controller.TestVoice;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;

/**
 * What the story-job tests share: the stand-in server, a device where the user granted the
 * microphone and storage and has WhatsApp installed, and a tap on a story of a grid.
 */
public class StoryJobKit {

    public static final String WHATSAPP = "com.whatsapp";

    public static StandInServer setUpDevice(AppHost host) {
        StandInServer server = AppHost.startServer();
        host.pointAt(server);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestVoice.install();
        // An activity of the WHATSAPP package that accepts ACTION_SEND with video or plain text,
        // so share-target lookups resolve to it.
        ComponentName whatsapp = new ComponentName(WHATSAPP, WHATSAPP + ".ContactPicker");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("video/*");
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws only on a malformed type, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        return server;
    }

    /** Waits for the grid's stories and taps the first one. */
    public static void tapStory(AppHost host, RecyclerView grid) {
        assertTrue("no stories", host.runUntil(() -> storyView(grid) != null, 20000));
        storyView(grid).performClick();
    }

    private static View storyView(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View story = grid.getChildAt(i).findViewById(R.id.story_character);
            // Header rows have no story_character and are skipped; a story view counts only once
            // it has a click listener.
            if (story != null && story.hasOnClickListeners()) {
                return story;
            }
        }
        return null;
    }
}
