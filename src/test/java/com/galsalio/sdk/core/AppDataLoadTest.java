/*
 * Runs the app-data load that happens at start under Robolectric, against a server from AppHost or
 * with none reachable. startApp points the app at a fresh server, optionally stops it at once so
 * that requests fail, and then initialises the SDK. loadAppData runs AppDataUtil and waits for its
 * completion callback. The tests then read the content model from GalsalioContext, run a second
 * load through AppDataLoader to see the stored shop used, and download a sprite and a bundle's
 * images. tearDown stops any server and clears the context, because state would otherwise carry
 * into later tests.
 */
package com.galsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsalio.sdk.controller.AppDataLoader;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharCategory;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.sprites.AnimationDownloadReceiver;
import com.galsalio.sdk.tasks.BundleDownloader;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app-data load at start: network service, shop version, shop download or stored shop, billing. */
@RunWith(RobolectricTestRunner.class)
public class AppDataLoadTest {

    private final AppHost host = new AppHost();
    /**
     * Success flags from onLoadComplete; loadAppData waits until the first one arrives.
     */
    private final List<Boolean> results = new ArrayList<>();
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // the context outlives a test in the same class loader; the next start must set up anew
        GalsalioContext.clearInstance();
    }

    private void startApp(boolean serverRunning) {
        server = AppHost.startServer();
        host.pointAt(server);
        // Stopping the server right after pointAt leaves the app with an address that no longer
        // answers, so the load meets a network failure.
        if (!serverRunning) {
            server.stop();
            server = null;
        }
        Galsalio2Init.init(host.app, true);
    }

    private void loadAppData() {
        AppDataUtil util = new AppDataUtil(host.app);
        util.setListener(new AppDataUtil.IAppDataListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadComplete(boolean success) {
                results.add(success);
            }
        });
        util.loadAppData();
        // Up to 20 s; a timeout here means no completion callback at all, which differs from a
        // false result.
        assertTrue("load did not end", host.runUntil(() -> !results.isEmpty(), 20000));
    }

    @Test
    public void loadsTheServersShop() throws Exception {
        startApp(true);
        loadAppData();

        assertEquals(true, results.get(0));
        // The expected values come from the shop.json resource and are compared position by
        // position, so loading must keep the file's order of categories and bundles.
        JSONObject shop = new JSONObject(readResource("shop.json"));
        ContentJSONModel model = GalsalioContext.getInstance().getContentModel();
        JSONArray categories = shop.getJSONArray("categories");
        assertEquals(categories.length(), model.categories.size());
        for (int i = 0; i < categories.length(); i++) {
            CharCategory category = model.categories.get(i);
            assertEquals(categories.getJSONObject(i).getString("name"), category.getName());
        }
        JSONArray bundles = shop.getJSONArray("bundles");
        assertEquals(bundles.length(), model.bundles.size());
        for (int i = 0; i < bundles.length(); i++) {
            assertEquals(bundles.getJSONObject(i).getInt("bundleId"), model.bundles.get(i).getId());
        }
    }

    @Test
    public void failsWithoutServer() {
        startApp(false);
        loadAppData();

        // The test requires no true result rather than exactly one false, and no content model
        // afterwards.
        assertFalse(results.contains(true));
        assertEquals(null, GalsalioContext.getInstance().getContentModel());
    }

    /** A second start with the same shop version loads the stored shop; paid bundles stay unowned. */
    @Test
    public void unchangedVersionLoadsStoredShopAndPaidBundlesStayUnowned() {
        startApp(true);
        // The first load stores the shop and its version, so the load below finds the version
        // unchanged.
        loadAppData();

        final List<AppDataLoader.LoadingStep> steps = new ArrayList<>();
        // The single-element array lets the anonymous listener hand the model back, since it can
        // capture only effectively final locals.
        final ContentJSONModel[] loaded = new ContentJSONModel[1];
        // loadContent needs an Activity, so a plain one is built and set up by Robolectric.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppDataLoader().loadContent(new NetworkBroadcastInterface(host.app), activity, new AppDataLoader.AppLoaderListener() {
            @Override
            public void onLoadProgress(AppDataLoader.LoadingStep step, int count, int max) {
                steps.add(step);
            }

            @Override
            public void onLoadError(ErrorMessage errMsg) {
            }

            @Override
            public void onLoadWarning(ErrorMessage errMsg) {
            }

            @Override
            public void onLoadCancelled() {
            }

            @Override
            public void onLoadComplete(ContentJSONModel cm) {
                loaded[0] = cm;
            }
        });
        assertTrue(host.runUntil(() -> loaded[0] != null, 20000));

        assertTrue(steps.contains(AppDataLoader.LoadingStep.CONTENT_LOAD_FROM_DB));
        // The absence of CONTENT_DOWNLOAD shows the stored shop was used instead of a fresh
        // download.
        assertFalse(steps.contains(AppDataLoader.LoadingStep.CONTENT_DOWNLOAD));
        assertTrue(steps.contains(AppDataLoader.LoadingStep.IAB_LOAD));
        int paid = 0;
        for (CharBundle bundle : loaded[0].bundles) {
            if (!bundle.isFree()) {
                paid++;
                assertFalse(bundle.isOwned());
            }
        }
        // Requiring at least one paid bundle keeps the ownership check from passing on a shop
        // without any.
        assertTrue(paid > 0);
    }

    /** A story's sprite is stored from the server's files; a bundle's images arrive with progress. */
    @Test
    public void downloadsSpriteAndBundleImages() {
        startApp(true);
        loadAppData();
        CharBundle bundle = GalsalioContext.getInstance().getContentModel().bundles.get(0);
        CharStory.Animation animation = bundle.getStories().get(0).getAnimation();

        final List<String> sprites = new ArrayList<>();
        AnimationDownloadReceiver receiver = new AnimationDownloadReceiver(host.app);
        // The receiver is registered and given a listener before loadAnimation, so the outcome has
        // somewhere to go.
        receiver.registerReceiver();
        receiver.setListener(new AnimationDownloadReceiver.AnimationDownloadListener() {
            @Override
            public void onSpriteDownloadError(String url) {
                sprites.add("error " + url);
            }

            @Override
            public void onSpriteDownloaded(String url) {
                sprites.add(url);
            }
        });
        receiver.loadAnimation(animation);
        assertTrue(host.runUntil(() -> !sprites.isEmpty(), 20000));
        assertEquals(animation.getSpriteUrl(), sprites.get(0));
        // The sprite must exist on disk with content, not merely be reported.
        assertTrue(AnimationDownloadReceiver.getSpriteFile(host.app, animation.getSpriteUrl()).length() > 0);

        final List<String> events = new ArrayList<>();
        new BundleDownloader(new BundleDownloader.BundleDownloadListener() {
            @Override
            public void onBundleDownloadCanceled() {
                events.add("canceled");
            }

            @Override
            public void onBundleDownloadError() {
                events.add("error");
            }

            @Override
            public void onBundleDownloadFinished() {
                events.add("finished");
            }

            @Override
            public void onBundleDownloadProgress(int current, int total) {
                // Events are recorded as strings so that their order and their numbers can be
                // asserted together.
                events.add(current + "/" + total);
            }

            @Override
            public void onBundleDownloadStarted(int total) {
                events.add("started " + total);
            }
        }).downloadPurchasedBundle(bundle);
        assertTrue(host.runUntil(() -> events.contains("finished") || events.contains("error"), 20000));
        int images = 0;
        for (CharStory story : bundle.getStories()) {
            // Each story counts its character image plus one image per stage; for example, two
            // stories with two stages each give 6.
            images += 1 + story.getStages().size();
        }
        assertEquals("started " + images, events.get(0));
        // The last progress report must be total/total, immediately before finished.
        assertEquals(images + "/" + images, events.get(events.size() - 2));
        assertEquals("finished", events.get(events.size() - 1));
    }

    private static String readResource(String name) throws Exception {
        // A ClassLoader lookup is already rooted at the classpath, so the name has no leading
        // slash; the finally block closes the stream even if reading fails.
        InputStream in = AppDataLoadTest.class.getClassLoader().getResourceAsStream(name);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
