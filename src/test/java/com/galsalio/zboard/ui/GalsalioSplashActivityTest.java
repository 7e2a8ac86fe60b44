/*
 * Launches the app as the launcher does, through the package's launch intent, and follows the
 * splash activity. With a reachable StandInServer, the splash must load the content model and fill
 * its progress bar. It must then hand over to KeyboardSetupActivity while finishing itself. With
 * the server stopped, it must show the load-failed text and an alert dialog whose neutral button
 * closes the app. server is null whenever no server is running, which is why tearDown checks it
 * before stopping.
 */
package com.galsalio.zboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the launcher's splash loads the app data, then opens the keyboard setup. */
@RunWith(RobolectricTestRunner.class)
public class GalsalioSplashActivityTest {

    private final AppHost host = new AppHost();
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        GalsalioContext.clearInstance();
    }

    private Activity launchApp() {
        // The intent comes from the package manager, so the test reaches whatever launcher
        // activity the app declares, not a class it names.
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        Activity splash = host.currentActivity();
        assertTrue(splash instanceof GalsalioSplashActivity);
        return splash;
    }

    @Test
    public void loadsTheDataAndOpensTheKeyboardSetup() {
        server = AppHost.startServer();
        host.pointAt(server);
        Activity splash = launchApp();

        // The handover waits for the data load; up to 30000 ms are allowed.
        assertTrue(host.runUntil(() -> host.currentActivity() instanceof KeyboardSetupActivity, 30000));
        assertTrue(splash.isFinishing());
        assertNotNull(GalsalioContext.getInstance().getContentModel());
        ProgressBar bar = splash.findViewById(R.id.upload_progress_bar);
        // Equal progress and max means the bar was filled to the end.
        assertEquals(bar.getMax(), bar.getProgress());
    }

    @Test
    public void showsTheLoadErrorWithoutServer() {
        // The server is started only to get an address and then stopped, so the app points at an
        // address where nothing listens. Setting it to null keeps tearDown from stopping it a
        // second time.
        server = AppHost.startServer();
        host.pointAt(server);
        server.stop();
        server = null;
        Activity splash = launchApp();

        // getLatestAlertDialog is null until some dialog has been shown, so it is polled.
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView details = splash.findViewById(R.id.upload_progress_details);
        assertEquals(splash.getString(R.string.z2_splash_load_failed), details.getText().toString());
        // The splash stays open under the dialog until its button is pressed.
        assertFalse(splash.isFinishing());

        // its button closes the app
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // 200 ms let the finish take effect before the checks.
        host.runFor(200);
        assertTrue(splash.isFinishing());
        // No activity is left on screen, so the app closed rather than moved to another screen.
        assertEquals(null, host.currentActivity());
    }
}
