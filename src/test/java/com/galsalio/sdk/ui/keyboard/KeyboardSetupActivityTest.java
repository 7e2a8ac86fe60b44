/*
 * Exercises KeyboardSetupActivity on an SDK initialised with an empty ContentJSONModel: its enable
 * and switch buttons track the input-method state AppHost reports, Skip and a fully set-up
 * keyboard both lead to AnimationPickerActivity, the force-close broadcast ends the screen, and
 * permissions mode requests only what is missing and posts a ResetMicrophoneEvent once it is
 * granted. The screen re-reads the keyboard state on pause and resume, so the test drives the
 * ActivityController through both after each setInputMethods call. tearDown clears the SDK
 * singleton that setUp created.
 */
package com.galsalio.sdk.ui.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.intents.GalsalioIntents;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.utils.ottoevents.ResetMicrophoneEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The keyboard setup screen: buttons that follow the input-method state, Skip, permissions mode. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSetupActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // the SDK as the splash leaves it
        Galsalio2Init.init(host.app, true);
        GalsalioContext.getInstance().setContentModel(new ContentJSONModel());
    }

    @After
    public void tearDown() {
        GalsalioContext.clearInstance();
    }

    /**
     * Launches with the given intent's extras and pumps the host once, so start-up work has run
     * before the screen is returned.
     */
    private Activity openSetup(Intent intent) {
        host.launch(intent.setClass(host.app, KeyboardSetupActivity.class));
        host.pump();
        return host.currentActivity();
    }

    /**
     * Checks one setup step: whether its button is enabled and whether its checkmark is shown
     * (VISIBLE) or hidden (GONE).
     */
    private static void assertButton(Activity setup, int button, int checkmark, boolean enabled, boolean checked) {
        View view = setup.findViewById(button);
        assertEquals(enabled, view.isEnabled());
        assertEquals(checked ? View.VISIBLE : View.GONE, view.findViewById(checkmark).getVisibility());
    }

    @Test
    public void buttonsFollowTheKeyboardState() {
        ActivityController<KeyboardSetupActivity> controller =
                host.launch(new Intent(host.app, KeyboardSetupActivity.class));
        Activity setup = controller.get();
        // Fresh start: only enabling is possible; switching waits until the keyboard is enabled.
        assertButton(setup, R.id.enable_btn, R.id.enable_keyboard_checkmark, true, false);
        assertButton(setup, R.id.switch_to_btn, R.id.switch_keyboard_checkmark, false, false);

        setup.findViewById(R.id.enable_btn).performClick();
        host.pump();
        // The enable button leaves the app for the input-method settings, and AppHost records that
        // intent in outsideIntents.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, host.outsideIntents.get(0).getAction());

        // back from the system settings with the keyboard enabled
        host.setInputMethods(true, false);
        // Pause then resume makes the screen re-read the keyboard state.
        controller.pause().resume();
        // Once enabled, the first step is checked and disabled and the second becomes available.
        assertButton(setup, R.id.enable_btn, R.id.enable_keyboard_checkmark, false, true);
        assertButton(setup, R.id.switch_to_btn, R.id.switch_keyboard_checkmark, true, false);

        // and chosen as the default: no setup needed, on to the picker
        host.setInputMethods(true, true);
        controller.pause().resume();
        host.pump();
        // With both steps done there is nothing left to set up, so the screen finishes and the
        // picker becomes current.
        assertTrue(setup.isFinishing());
        assertTrue(host.currentActivity() instanceof AnimationPickerActivity);
    }

    @Test
    public void skipOpensThePicker() {
        Activity setup = openSetup(new Intent());
        shadowOf(setup).clickMenuItem(R.id.action_skip);
        // The second lookup returning null proves Skip started one activity, not two.
        Intent picker = shadowOf(host.app).getNextStartedActivity();
        assertNull("the picker is launched once", shadowOf(host.app).getNextStartedActivity());
        // The recorded intent is launched by hand so the picker actually becomes the current
        // activity.
        host.launch(picker);
        host.pump();

        assertTrue(setup.isFinishing());
        assertTrue(host.currentActivity() instanceof AnimationPickerActivity);
    }

    @Test
    public void theForceCloseBroadcastClosesTheScreen() {
        Activity setup = openSetup(new Intent());
        // Sent through the application, so the screen must have registered a receiver; closing is
        // awaited rather than immediate.
        host.app.sendBroadcast(new Intent(GalsalioIntents.ACTION_FORCE_CLOSE));

        assertTrue(host.runUntil(() -> host.currentActivity() == null, 2000));
        assertTrue(setup.isFinishing());
        // isUiDestroyed is called by reflection to confirm the screen tore down its UI.
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(setup, "isUiDestroyed"));
    }

    @Test
    public void permissionsModeAsksForDeniedPermissionsAndCloses() {
        final List<ResetMicrophoneEvent> events = new ArrayList<>();
        GalsalioContext.getInstance().getBusInstance().register(new Object() {
            @Subscribe
            public void onReset(ResetMicrophoneEvent event) {
                events.add(event);
            }
        });
        // Storage is already granted, so the request asks for RECORD_AUDIO alone.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity setup = openSetup(new Intent().putExtra(KeyboardSetupActivity.PERMISSIONS_MODE, true));

        ShadowActivity.PermissionsRequest request = shadowOf(setup).getLastRequestedPermission();
        assertEquals(AppPermissions.MULTIPLE_PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertFalse(setup.isFinishing());

        // Granting the one missing permission finishes the screen and posts exactly one
        // ResetMicrophoneEvent.
        setup.onRequestPermissionsResult(AppPermissions.MULTIPLE_PERMISSIONS_REQUEST_CODE, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(setup.isFinishing());
        assertEquals(1, events.size());
    }
}
