/*
 * Shows the keyboard before the app has ever set up GalsalioContext. The keyboard must then load
 * the data itself from a StandInServer and show its story grid. Without permissions it shows
 * instead a prompt that leads to the app's system settings. Each test starts the server and points
 * the host at it before showing the keyboard; tearDown stops the server and clears the context.
 * Permissions come from Robolectric's shadow application and are granted only where a test asks,
 * so the second test runs with none granted.
 */
package com.galsalio.zboard.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard's input view in a text field of another app, before the app was ever opened. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardInputViewTest {

    private final AppHost host = new AppHost();
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // The host must point at the server before the keyboard appears, because loading begins as
        // soon as it is shown.
        host.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    private GalsalioKeyboard showKeyboard() {
        return host.showKeyboard(GalsalioKeyboard.class, host.openTextField(), "com.example.notes");
    }

    @Test
    public void loadsTheDataAndShowsTheStoryGrid() {
        // Both recording and storage permissions are granted, so the grid is shown rather than the
        // permission prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalsalioKeyboard keyboard = showKeyboard();
        RecyclerView grid = keyboard.getWindow().findViewById(R.id.zoobies_list);
        // The root of the grid's view tree is the whole input view, whose height is compared
        // before and after loading.
        View inputView = grid.getRootView();
        // Right after showing, the data is still loading, so the loading bar must be visible.
        assertEquals(View.VISIBLE, keyboard.getWindow().findViewById(R.id.body_loading_bar).getVisibility());
        int loadingHeight = inputView.getHeight();

        // The grid has children only once the adapter has rows; up to 20000 ms are allowed for the
        // load.
        assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 20000));
        // the keyboard keeps its height: the grid scrolls inside it
        assertEquals(loadingHeight, inputView.getHeight());
        // The app never initialised GalsalioContext here, so the keyboard did.
        assertTrue(GalsalioContext.isInitialized());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, keyboard.getWindow().findViewById(R.id.write_permissions).getVisibility());
        assertEquals(View.GONE, keyboard.getWindow().findViewById(R.id.body_loading_bar).getVisibility());
        // a header and the stories of each category
        int rows = 0;
        for (int i = 0; i < GalsalioContext.getInstance().getContentModel().categories.size(); i++) {
            rows++;
            for (int bundleId : GalsalioContext.getInstance().getContentModel().categories.get(i).getJSONBundleIds()) {
                rows += GalsalioContext.getInstance().getContentModel().getBundle(bundleId).getStories().size();
            }
        }
        assertEquals(rows, grid.getAdapter().getItemCount());
    }

    @Test
    public void missingPermissionsShowThePromptThatOpensTheAppSettings() {
        // No permission is granted here, so the prompt takes the grid's place.
        GalsalioKeyboard keyboard = showKeyboard();
        View prompt = keyboard.getWindow().findViewById(R.id.write_permissions);
        View grid = keyboard.getWindow().findViewById(R.id.zoobies_list);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // INVISIBLE rather than GONE: the grid keeps its space in the layout while hidden.
        assertEquals(View.INVISIBLE, grid.getVisibility());

        // The prompt's button opens this app's details screen in system settings, where the
        // permissions can be granted.
        prompt.findViewById(R.id.create_button).performClick();
        host.pump();
        Intent settings = host.outsideIntents.get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI followed by the app's own package name.
        assertEquals("package:" + host.app.getPackageName(), settings.getDataString());
        // The grid shows again after the click, although no permission was granted.
        assertEquals(View.VISIBLE, grid.getVisibility());

        // the empty grid's create button opens nothing when the companion app is not installed
        keyboard.getWindow().findViewById(R.id.empty_keyboard).findViewById(R.id.create_button).performClick();
        host.pump();
        // The count stays at 1, so the settings intent is the only one ever sent.
        assertEquals(1, host.outsideIntents.size());
    }
}
