/*
 * Checks how the shop JSON is parsed into a content model and linked together, under Robolectric
 * so that Context and SharedPreferences behave as on a device. parseShop reads the shop.json
 * resource as UTF-8 and hands it to ContentJSONParser.parse. The tests then compare bundle ids,
 * object identity and completed image URLs. One test feeds hand-written JSON to show that ids with
 * no matching bundle are dropped and that malformed input yields null. The last test writes a
 * bundle order to preferences before parse and prepare, because prepare reads it from there.
 */
package com.galsalio.sdk.content.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galsalio.sdk.content.AppStatePersistence;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharCategory;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ContentJSONModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContentJSONParserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The shop that the stand-in server serves, parsed as the app parses it. */
    public static ContentJSONModel parseShop(Context context) throws Exception {
        // The leading slash makes the lookup start at the classpath root, and try-with-resources
        // closes the stream even when parse throws.
        try (InputStream in = ContentJSONParserTest.class.getResourceAsStream("/shop.json")) {
            return ContentJSONParser.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), context);
        }
    }

    /**
     * Reduces bundles to their ids so a whole list can be compared with Arrays.equals; bundles
     * with ids 1 and 2 give {1, 2}, in list order.
     */
    private static int[] ids(java.util.List<CharBundle> bundles) {
        int[] ids = new int[bundles.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = bundles.get(i).getId();
        }
        return ids;
    }

    @Test
    public void shopFileIsLinkedAndItsImagesCompleted() throws Exception {
        ContentJSONModel shop = parseShop(app);

        CharCategory friends = shop.categories.get(0);
        assertTrue(Arrays.equals(new int[] { 1, 2 }, ids(friends.getBundles())));
        // assertSame proves the featured list holds the very instance that getBundleById returns,
        // not an equal copy.
        assertSame(shop.getBundleById(2), friends.getFeaturedBundles().get(0));
        assertSame(shop.features.get(0), shop.getBundleById(2).getFeature());
        assertNull(shop.getBundleById(1).getFeature());

        CharStory wave = shop.getBundleById(1).getStoryById(101);
        // Image names are completed with the shop's baseUrl, so story101.png becomes baseUrl +
        // "story101.png".
        assertEquals(shop.baseUrl + "story101.png", wave.characterImage);
        assertEquals(shop.baseUrl + "stage1011.png", wave.getDefaultStage().stageImage);
        assertEquals(shop.baseUrl + "story101_sprite.png", wave.getAnimation().getSpriteUrl());

        CharBundle paid = shop.getBundleById(3);
        assertFalse(paid.isFree());
        assertEquals("com.galsalio.zboard.bundle.monsters", paid.productId);
    }

    @Test
    public void unknownIdsAreSkippedAndBadJsonGivesNull() throws Exception {
        // The category points at bundles 9 and 1, the featured list at 8 and the feature at 7, but
        // only bundle 1 exists.
        ContentJSONModel shop = ContentJSONParser.parse("{\"baseUrl\":\"http://h/\","
                + "\"categories\":[{\"name\":\"c\",\"bundleIds\":[9,1],\"featuredBundleIds\":[8]}],"
                + "\"features\":[{\"bundleId\":7}],\"bundles\":[{\"bundleId\":1}]}", app);
        CharCategory category = shop.categories.get(0);
        // Id 9 is dropped without an error, and the remaining ids keep their order.
        assertTrue(Arrays.equals(new int[] { 1 }, ids(category.getBundles())));
        assertTrue(category.getFeaturedBundles().isEmpty());
        assertNull(shop.getBundleById(1).getFeature());

        // Both truncated JSON and a string where an int bundleId is expected give null instead of
        // throwing.
        assertNull(ContentJSONParser.parse("{\"bundles\":", app));
        assertNull(ContentJSONParser.parse("{\"bundles\":[{\"bundleId\":\"one\"}]}", app));
    }

    @Test
    public void prepareMapsStoriesAndOwnsOnlyDownloadedFreeBundles() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("shop", Context.MODE_PRIVATE);
        // The order is stored before parsing because prepare reads ownership input from these same
        // preferences.
        new AppStatePersistence(prefs).setBundleIdOrder(Arrays.asList(2, 3));
        ContentJSONModel shop = parseShop(app);
        // Right after parsing, ownership is not yet set; only prepare sets it.
        assertFalse(shop.getBundleById(2).isOwned());

        shop.prepare(prefs);

        assertEquals(2, shop.storiesMap.get(201).getBundleId());
        assertTrue(shop.getBundleById(1).isOwned());
        assertTrue(shop.getBundleById(2).isOwned());
        // a paid bundle is owned only through the store
        assertFalse(shop.getBundleById(3).isOwned());
        // With the flag false the first bundle, 1, is chosen; with true the passed id 3 comes
        // back.
        assertEquals(1, ContentJSONModel.chooseInitialBundleId(shop.bundles, false, 3));
        assertEquals(3, ContentJSONModel.chooseInitialBundleId(shop.bundles, true, 3));
    }
}
