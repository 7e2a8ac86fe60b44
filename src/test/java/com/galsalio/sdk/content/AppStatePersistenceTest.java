/*
 * Robolectric test that AppStatePersistence stores the bundle order in the given
 * SharedPreferences, as given and not sorted.
 */
package com.galsalio.sdk.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsalio.sdk.models.CharBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStatePersistenceTest {

    @Test
    public void bundleOrderIsKeptInItsOrder() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("state", Context.MODE_PRIVATE);
        AppStatePersistence state = new AppStatePersistence(prefs);
        assertTrue(state.getBundleOrder().isEmpty());

        List<CharBundle> bundles = new ArrayList<CharBundle>();
        // The ids are not sorted, so a result sorted by id would fail the check below.
        for (int id : new int[] { 12, 3, 7 }) {
            CharBundle bundle = new CharBundle();
            bundle.bundleId = id;
            bundles.add(bundle);
        }
        state.setBundleOrder(bundles);
        // A second instance on the same prefs reads the order back, so the check covers what was
        // written and not state held in the first instance.
        assertEquals(Arrays.asList(12, 3, 7), new AppStatePersistence(prefs).getBundleOrder());

        // An empty id list clears the stored order.
        state.setBundleIdOrder(new ArrayList<Integer>());
        assertTrue(state.getBundleOrder().isEmpty());
    }
}
