/*
 * Launches AnimationPickerActivity through AppHost in three set-ups: with no SDK initialised,
 * against a StandInServer with the shop's content loaded, and with an empty ContentJSONModel. The
 * server test walks the grid's adapter positions, expecting for each category one full-width
 * header followed by every story of its bundles, laid out in columns whose count follows from a
 * 110dp cell width. The remaining tests call the activity and its fragment directly: a denied
 * storage permission must post no ResetMicrophoneEvent on the SDK bus, and the share-permission
 * dialog must carry the picker window's token. tearDown stops any server and clears the SDK
 * singleton.
 */
package com.galsalio.sdk.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.AppDataUtil;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.CharCategory;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;
import com.galsalio.sdk.ui.keyboard.animationpicker.fragments.AnimationPickerFragment;
import com.galsalio.sdk.utils.ottoevents.ResetMicrophoneEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The story picker screen: the shop's stories in a grid, under a header per category. */
@RunWith(RobolectricTestRunner.class)
public class AnimationPickerActivityTest {

    private final AppHost host = new AppHost();
    /**
     * Only the server test starts one, which is why tearDown checks for null.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        GalsalioContext.clearInstance();
    }

    @Test
    public void withoutTheLoadedSdkTheAppStartsFromItsLauncher() {
        // No Galsalio2Init.init here: the picker hands over to the splash activity and leaves no
        // current activity.
        host.launch(new Intent(host.app, AnimationPickerActivity.class));

        assertEquals(null, host.currentActivity());
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.galsalio.zboard.ui.GalsalioSplashActivity", started.getComponent().getClassName());
    }

    /**
     * True once the grid has children and every story child (one without category_name) has a
     * drawable in its story_character image; an empty grid counts as not loaded.
     */
    private static boolean imagesLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.findViewById(R.id.category_name) == null
                    && ((ImageView) child.findViewById(R.id.story_character)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    @Test
    public void listsTheServersStoriesUnderTheirCategories() {
        // The app is pointed at the server before init and loadAppData, so the content loaded is
        // the server's, and the picker opens only after the context reports initialised.
        server = AppHost.startServer();
        host.pointAt(server);
        Galsalio2Init.init(host.app, true);
        new AppDataUtil(host.app).loadAppData();
        assertTrue(host.runUntil(GalsalioContext::isInitialized, 20000));

        host.launch(new Intent(host.app, AnimationPickerActivity.class));
        RecyclerView grid = host.currentActivity().findViewById(R.id.story_list_view);
        assertTrue(host.runUntil(() -> imagesLoaded(grid), 20000));

        ContentJSONModel shop = GalsalioContext.getInstance().getContentModel();
        // Walks adapter positions: each category takes one header slot plus one slot per story, so
        // categories with 3 and 2 stories put headers at 0 and 4 and give 7 items.
        int position = 0;
        // Stays -1 until the first story is measured; the column count is then reused for every
        // category.
        int columns = -1;
        for (CharCategory category : shop.categories) {
            View header = grid.getLayoutManager().findViewByPosition(position);
            assertEquals(category.getName(), ((TextView) header.findViewById(R.id.category_name)).getText().toString());
            assertEquals(grid.getWidth(), header.getWidth());
            int stories = 0;
            for (int bundleId : category.getJSONBundleIds()) {
                // A category's story count is the sum of its bundles' story lists.
                stories += shop.getBundle(bundleId).getStories().size();
            }
            // the stories follow in rows of 110dp columns, starting below the header at the left
            for (int i = 0; i < stories; i++) {
                View story = grid.getLayoutManager().findViewByPosition(position + 1 + i);
                assertEquals(null, story.findViewById(R.id.category_name));
                if (columns < 0) {
                    // For example, a 1080px grid at density 3 has 330px cells for 110dp, and 1080
                    // / 330 gives 3 columns.
                    columns = grid.getWidth() / story.getWidth();
                    assertEquals(grid.getWidth() / (int) (110 * grid.getResources().getDisplayMetrics().density), columns);
                }
                // The column index restarts at 0 after each header, because every section starts
                // at the left edge.
                assertEquals(i % columns, story.getLeft() / story.getWidth());
                assertTrue(story.getTop() >= header.getBottom());
            }
            position += 1 + stories;
        }
        // After the last category, position must equal the item count, so nothing trails the
        // sections.
        assertEquals(position, grid.getAdapter().getItemCount());
    }

    private AnimationPickerActivity openPicker() {
        Galsalio2Init.init(host.app, true);
        // An empty content model lets the picker open without a server.
        GalsalioContext.getInstance().setContentModel(new ContentJSONModel());
        host.launch(new Intent(host.app, AnimationPickerActivity.class));
        return (AnimationPickerActivity) host.currentActivity();
    }

    @Test
    public void deniedPermissionsResetNoMicrophone() {
        AnimationPickerActivity picker = openPicker();
        final List<ResetMicrophoneEvent> events = new ArrayList<>();
        // Records every ResetMicrophoneEvent posted on the SDK's bus.
        GalsalioContext.getInstance().getBusInstance().register(new Object() {
            @Subscribe
            public void onReset(ResetMicrophoneEvent event) {
                events.add(event);
            }
        });

        // the storage request of a video card, denied
        picker.onRequestPermissionsResult(AppPermissions.WRITE_STORAGE_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A storage denial must leave the microphone alone.
        assertEquals(0, events.size());
    }

    @Test
    public void thePermissionDialogIsAttachedToThePickersWindow() {
        AnimationPickerActivity picker = openPicker();
        // The picker's fragment is the one in fragment_container.
        AnimationPickerFragment fragment = (AnimationPickerFragment)
                picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // WhatsApp needs the video file, and storage is not granted
        fragment.onShareAppSelected(new SharingAppInfo(ShareApp.WHATSAPP, null, "WhatsApp", null));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's window token equals the picker's decor view token, so the dialog is
        // attached to the picker's own window.
        assertEquals(picker.getWindow().getDecorView().getWindowToken(), dialog.getWindow().getAttributes().token);
    }
}
