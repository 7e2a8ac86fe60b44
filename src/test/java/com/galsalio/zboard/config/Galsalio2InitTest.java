/*
 * Checks that the application's start and Galsalio2Init build the shared context and its network
 * settings, tracker, navigation and analytics dimension, and that the tracker adds its common
 * parameters to Adjust events. Each test clears the shared context first, so it builds its own
 * from scratch.
 */
package com.galsalio.zboard.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.config.ZCamInstallation;
import com.galsalio.sdk.core.EnvData;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.ui.settings.SecretSettingsActivity;
import com.galsalio.zboard.AppHost;
import com.localytics.android.Localytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first test follows two inits in a row to show that the developer setting takes over the
 * server, and the second builds a configuration by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class Galsalio2InitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this, the context one test built would be handed to the next.
        GalsalioContext.clearInstance();
    }

    @Test
    public void applicationStartAndInitBuildTheContext() {
        assertTrue(app instanceof GalsalioApplication);
        assertTrue(GalsalioContext.isInStandAloneMode);

        // With true the analytics dimension is "standalone", and with false (below) it is
        // "keyboard".
        Galsalio2Init.init(app, true);
        GalsalioContext galsalio = GalsalioContext.getInstance();
        NetworkConfig net = galsalio.getConfiguration().generateNetworkConfig();
        // the production entry of res/raw/environments.json
        assertEquals("ws://localhost:8125/", net.socketUrl);
        // The network config's vuid is the installation id of the app.
        assertEquals(ZCamInstallation.id(app), net.vuid);
        assertEquals("1.0", net.appVersion);
        assertTrue(galsalio.getConfiguration().inProduction);
        assertTrue(galsalio.getTracker() instanceof Galsalio2Tracker);
        assertTrue(galsalio.getNavController() instanceof GalsalioNavController);
        assertEquals("standalone", Localytics.getCustomDimension(0));

        // the developer setting replaces the environment's server at the next init
        app.getSharedPreferences(SecretSettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SecretSettingsActivity.KEY_SERVER_URL, "ws://localhost:9999/").commit();
        // Only a new init reads the preference; the first context keeps its old address until
        // then.
        Galsalio2Init.init(app, false);
        assertEquals("ws://localhost:9999/", GalsalioContext.config().generateNetworkConfig().socketUrl);
        assertEquals("keyboard", Localytics.getCustomDimension(0));

        // the push token of the install reaches Localytics from the tracker's thread
        assertTrue(new AppHost().runUntil(() -> Localytics.getPushRegistrationId() != null, 5000));
    }

    @Test
    public void trackAdjustAddsTheCommonParameters() {
        // Built by hand with a test server address, so this test does not depend on the
        // environments file.
        GalsalioConfiguration config = new GalsalioConfiguration("1.0", new EnvData("production", "ws://x/", true));
        GalsalioContext.init(app, config);
        config.getGalsalioSwitches().setMaskedExperiment("new_grid", true);
        Galsalio2Tracker tracker = new Galsalio2Tracker();
        // no VUID on the configuration: the installation id stands in
        tracker.initTracker(app, config);

        // The seconds parameter is the number given to RECORD, as text: 3 gives "3".
        AdjustEvent ev = AdjustEvent.RECORD(3);
        tracker.trackAdjust(ev, false);
        assertEquals(ZCamInstallation.id(app), ev.eventParams.get("uuid"));
        // The masked experiment set to true is written as its name followed by =1.
        assertEquals("new_grid=1", ev.eventParams.get("switches"));
        assertEquals("3", ev.eventParams.get("seconds"));

        // A referral added through the shared context reaches later events as their referrer
        // parameter.
        GalsalioContext.getInstance().getReferralTracker()
                .addReferral(com.galsalio.sdk.share.ShareApp.KIK, app, "2", "5", null);
        AdjustEvent view = AdjustEvent.screenEvent("CAROUSEL");
        tracker.trackAdjust(view);
        assertEquals("KIK", view.eventParams.get("referrer"));
        assertNotNull(view.eventParams.get("uuid"));
    }
}
