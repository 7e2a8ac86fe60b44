/*
 * Checks how AppDataUtil.configureSwitches merges three JSON objects with the booleans left in
 * preferences by an earlier session into the configuration's GalsalioSwitches.
 * GalsalioContext.init runs first, and the preferences come from that same configuration. As a
 * result, the seeded "switch_" keys are the ones the util reads, and the ones it writes back after
 * merging.
 */
package com.galsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.switches.GalsalioSwitches;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataUtilSwitchesTest {

    @Test
    public void switchesFollowServerOverrideExperimentsAndStoredValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GalsalioConfiguration config = new GalsalioConfiguration("1.0", new EnvData("production", "ws://x/", true));
        GalsalioContext.init(app, config);
        SharedPreferences prefs = config.getSharedPrefs(app);
        // values of the previous session
        prefs.edit().putBoolean("switch_grid", false).putBoolean("switch_offline_only", true)
                .putBoolean("switch_beta", true).commit();

        // The assertions give the arguments these roles: server values, then user overrides, then
        // experiments. For example, share is true from the server but false in the overrides, so
        // it ends false.
        new AppDataUtil(app).configureSwitches(
                new JSONObject("{\"grid\":true,\"beta\":false,\"share\":true}"),
                new JSONObject("{\"share\":false}"),
                new JSONObject("{\"grid\":true,\"beta\":false,\"logged_in\":true}"));

        GalsalioSwitches s = config.getGalsalioSwitches();
        assertTrue(s.getValue("grid"));          // server value beats the stored one
        assertFalse(s.getValue("beta"));
        assertFalse(s.getValue("share"));        // the user's override beats the server
        assertTrue(s.getValue("offline_only"));  // not sent: stored value of the last session
        assertFalse(s.getValue("unknown"));
        // only experiments that are on are masked, with the value the user is in
        assertEquals("grid=1,logged_in=1", s.getMaskedExperimentsStr());
        // After the merge the switches are marked initialized. The merged values are stored under
        // the "switch_" prefix, and each getBoolean default is the opposite of the expected value,
        // so a missing key fails.
        assertTrue(s.initialized);
        assertFalse(prefs.getBoolean("switch_share", true));
        assertTrue(prefs.getBoolean("switch_grid", false));
    }
}
