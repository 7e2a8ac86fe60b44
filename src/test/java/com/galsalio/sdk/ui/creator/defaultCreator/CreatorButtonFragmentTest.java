/*
 * Drives CreatorButtonFragment inside a small host activity under Robolectric, checking that its
 * buttons switch CreatorNavController screens, start and stop recording through AudioController,
 * and hide recording behind a buy button for premium bundles. The static CreatorActivity.job must
 * be set before the activity is built, because onCreate hands it to the fragment; launch does
 * both, then calls setMouth so the story's buttons are shown. setUp initialises the SDK, installs
 * TestVoice and grants the microphone before any activity exists, and tearDown clears the
 * GalsalioContext singleton so tests do not share it.
 */
package com.galsalio.sdk.ui.creator.defaultCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galsalio.sdk.R;
import com.galsalio.sdk.controller.AudioController;
import com.galsalio.sdk.controller.CreatorNavController;
import com.galsalio.sdk.controller.CreatorNavController.ScreenType;
import com.galsalio.sdk.controller.TestVoice;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.ui.creator.defaultCreator.adapters.ICreatorControllers;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The creator's button bar in a creator screen that shares its audio controller and navigation. */
@RunWith(RobolectricTestRunner.class)
public class CreatorButtonFragmentTest {

    /**
     * Host that owns one AudioController, one CreatorNavController and the fragment, and serves
     * them through ICreatorControllers, so the fragment and the test act on the same instances.
     */
    public static class CreatorActivity extends AppCompatActivity implements ICreatorControllers {
        /**
         * Static because Robolectric constructs the activity itself; launch writes it before each
         * build, and the premium test reads it back to check ownership.
         */
        static JobCreator job;
        final AudioController audio = new AudioController();
        final CreatorNavController nav = new CreatorNavController();
        final CreatorButtonFragment buttons = new CreatorButtonFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme applies to every view inflated afterwards.
            setTheme(R.style.Theme_Galsalio);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_single_fragment);
            // The audio controller gets the SDK config here, before the fragment is added and can
            // reach it through getAudioController.
            audio.init(this, GalsalioContext.config());
            // Job and controllers are handed over before the transaction, so they are in place
            // when the fragment builds its views.
            buttons.setJob(job);
            buttons.setContollers(this);
            // commitNow attaches the fragment synchronously, so its buttons exist by the time
            // setup() returns and the test looks them up.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, buttons).commitNow();
        }

        @Override
        public AudioController getAudioController() {
            return audio;
        }

        @Override
        public CreatorNavController getCreatorNav() {
            return nav;
        }
    }

    /**
     * Supplies the application plus helpers that keep the app running until a condition holds
     * (runUntil) or for a set span (runFor).
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // All three steps run before any test builds the activity, since onCreate initialises
        // audio and recording needs RECORD_AUDIO.
        TestVoice.install();
        Galsalio2Init.init(host.app, true);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Drops the SDK singleton that setUp initialised, so the next test starts from a fresh
        // Galsalio2Init.init.
        GalsalioContext.clearInstance();
    }

    /**
     * Builds a job with one bundle and one story whose premium flags match; premium=true gives a
     * bundle that is premium and not free, with store data holding a price.
     */
    private static JobCreator job(boolean premium) {
        CharBundle bundle = new CharBundle();
        bundle.bundleId = 7;
        bundle.premium = premium;
        bundle.free = !premium;
        CharBundle.StoreData store = new CharBundle.StoreData();
        store.price = "$0.99";
        bundle.setStoreData(store);
        CharStory story = new CharStory();
        story.storyId = 70;
        story.premium = premium;
        JobCreator job = new JobCreator();
        job.setBundle(bundle);
        job.setStory(story);
        return job;
    }

    private CreatorActivity launch(boolean premium) {
        // Must be written before buildActivity, because onCreate passes it to the fragment.
        CreatorActivity.job = job(premium);
        CreatorActivity activity = Robolectric.buildActivity(CreatorActivity.class).setup().get();
        // the story is shown: the record or the buy button follows its bundle
        activity.buttons.setMouth(null, null, false);
        return activity;
    }

    @Test
    public void recordButtonRecordsAndScreenButtonsSwitchScreens() {
        CreatorActivity activity = launch(false);
        View record = activity.findViewById(R.id.record_btn);
        View bg = activity.findViewById(R.id.bg_btn);
        View fx = activity.findViewById(R.id.fx_btn);

        // Each screen button moves nav to its ScreenType and marks itself selected; choosing
        // another clears the previous selection.
        bg.performClick();
        assertEquals(ScreenType.BG, activity.nav.getCurrentScreen());
        assertTrue(bg.isSelected());
        fx.performClick();
        assertEquals(ScreenType.FX, activity.nav.getCurrentScreen());
        assertTrue(fx.isSelected());
        assertFalse(bg.isSelected());

        // The first tap switches to the AUDIO screen and starts recording, which is waited for;
        // the other screen buttons are hidden while it runs.
        record.performClick();
        assertEquals(ScreenType.AUDIO, activity.nav.getCurrentScreen());
        assertTrue("not recording", host.runUntil(activity.audio::isRecording, 5000));
        assertTrue(record.isSelected());
        assertEquals(View.GONE, bg.getVisibility());
        // Lets the recording run for a while before it is stopped.
        host.runFor(300);

        // The second tap stops recording; processing ends later, so the test waits for
        // isProcessing to turn false before checking the recording and the restored buttons.
        record.performClick();
        assertTrue(host.runUntil(() -> !activity.audio.isProcessing(), 5000));
        assertTrue(activity.audio.hasRecording());
        assertFalse(record.isSelected());
        assertEquals(View.VISIBLE, bg.getVisibility());
    }

    @Test
    public void premiumBundleStaysLockedWhenBillingAnswersUnpaid() {
        // A premium story shows the buy layout in place of the record button.
        CreatorActivity activity = launch(true);
        View buyLayout = activity.findViewById(R.id.bundle_buy_btn_layout);
        assertTrue(buyLayout.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.record_btn).getVisibility());

        // When billing answers unpaid, a dialog appears, the bundle stays unowned and the buy
        // button stays enabled for another try.
        activity.findViewById(R.id.bundle_buy_btn).performClick();
        host.runFor(200);

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(CreatorActivity.job.getBundle().isOwned());
        assertTrue(buyLayout.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.record_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.bundle_buy_btn).isEnabled());
    }

    @Test
    public void inCameraModeTheRecordButtonUsesTheMouthListeners() {
        CreatorActivity activity = launch(false);
        boolean[] mouthClicked = {false};
        // With the third argument true (camera mode), the record button calls the first listener
        // passed to setMouth instead of recording.
        activity.buttons.setMouth(v -> mouthClicked[0] = true, null, true);

        activity.findViewById(R.id.record_btn).performClick();

        assertTrue(mouthClicked[0]);
    }
}
