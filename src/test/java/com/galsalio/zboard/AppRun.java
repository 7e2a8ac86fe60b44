/*
 * Runs the whole app once in an AppHost against a local server and prints each step and screen it
 * passes. Every wait goes through await, which runs the host's loop until a condition holds and,
 * on timeout, saves a failed screen and throws. The video sharing ends in an intent outside the
 * app, read from outsideIntents and removed so the next wait starts from an empty list. The
 * keyboard part reuses one keyboard instance and grid across two host apps. After the server
 * stops, a new AppHost starts the app again so that the splash shows its load error.
 */
package com.galsalio.zboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;
import com.galsalio.sdk.ui.keyboard.AnimationPickerActivity;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.sdk.ui.keyboard.StoryJobKit;
import com.galsalio.sdk.video.ScanningMediaScanner;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.keyboard.GalsalioKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: {@code mvn test -Dtest=AppRun}. Runs the app in its host from the launcher
 * against the stand-in server, follows its own navigation (splash, keyboard setup, Skip, story
 * picker), records a story there and shares the video; then its keyboard in a text field of
 * another app writes a video's link into the field, deletes it, and in WhatsApp shares the video;
 * last, a new start without the server shows the splash's load error. Prints each step and saves each screen under
 * target/screens/. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ScanningMediaScanner.class)
public class AppRun {

    /**
     * Created with the test instance, so its constructor has set the device's input methods before
     * run begins.
     */
    private final AppHost host = new AppHost();

    @Test
    public void run() {
        host.printSteps = true;
        // The returned server is stopped in the finally block, so it does not outlive a failed
        // wait.
        StandInServer server = StoryJobKit.setUpDevice(host);
        try {
            say("stand-in server at " + server.socketUrl() + "; the app's server setting points at it");
            say("the device: microphone and storage granted, WhatsApp installed");
            say("application " + host.app.getClass().getName() + " created from the manifest");

            Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
            // Launching the launcher intent creates, starts and resumes the splash before the
            // first screenshot.
            host.launch(launcher);
            host.screenshot(host.currentActivity(), "1-splash");
            await("the splash loads the app data and opens the keyboard setup",
                    () -> host.currentActivity() instanceof KeyboardSetupActivity, 60000);
            host.screenshot(host.currentActivity(), "2-keyboard-setup");

            say("the user taps Skip");
            // Tapping the menu item only queues the next activity; await's pumping launches it.
            shadowOf(host.currentActivity()).clickMenuItem(R.id.action_skip);
            await("the story picker shows the shop's stories",
                    () -> host.currentActivity() instanceof AnimationPickerActivity
                            && gridShown(host.currentActivity().findViewById(R.id.story_list_view)), 20000);
            // Extra looper time lets the grid finish drawing before the screenshot.
            host.runFor(1500);
            // Kept in a local because the later waits and screenshots must use this picker even if
            // another activity comes on top.
            Activity picker = host.currentActivity();
            host.screenshot(picker, "3-story-picker");

            say("the user taps a story and talks");
            RecyclerView stories = picker.findViewById(R.id.story_list_view);
            StoryJobKit.tapStory(host, stories);
            await("the picker records", () -> picker.findViewById(R.id.keyboard_recording_bar).isShown(), 5000);
            host.runFor(1500);
            host.screenshot(picker, "4-picker-recording");
            say("the user taps the story again");
            StoryJobKit.tapStory(host, stories);
            await("the server makes the video and the sharing dialog lists the apps", () -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }, 30000);
            ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < apps.getCount(); i++) {
                // Each item in the dialog's list is a SharingAppInfo; every type is printed, and
                // only WhatsApp is clicked.
                SharingAppInfo app = (SharingAppInfo) apps.getItemAtPosition(i);
                say("  sharing app: " + app.getType());
                if (app.getType() == ShareApp.WHATSAPP) {
                    say("the user picks WhatsApp");
                    // The item view comes from the adapter, as the list would have it, so the
                    // click reaches the dialog's item listener.
                    apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
                }
            }
            await("the video is downloaded and shared", () -> !host.outsideIntents.isEmpty(), 30000);
            // Removing the intent empties the list again, so the later WhatsApp wait sees only the
            // new share.
            say("  sent " + host.outsideIntents.remove(0));
            picker.finish();
            // The pump destroys the finished picker and resumes whatever is left under it.
            host.pump();

            say("the user opens a notes app and switches to the keyboard");
            EditText field = host.openTextField();
            Activity notes = (Activity) field.getContext();
            GalsalioKeyboard keyboard = host.showKeyboard(GalsalioKeyboard.class, field, "com.example.notes");
            // Found once; the later showKeyboard call returns the same service, so this grid stays
            // the one on screen.
            RecyclerView grid = keyboard.getWindow().findViewById(R.id.zoobies_list);
            await("the keyboard shows the story grid in the field", () -> gridShown(grid), 20000);
            host.runFor(1500);
            host.screenshot(notes, keyboard, "5-keyboard");
            recordAndSend(keyboard, grid);
            await("the video's link is written into the field", () -> field.getText().length() > 0, 30000);
            say("  the field holds " + field.getText());
            host.screenshot(notes, keyboard, "6-keyboard-link");
            say("the user taps delete");
            // After delete the field is printed in quotes so an empty field still shows.
            keyboard.getWindow().findViewById(R.id.back).performClick();
            say("  the field holds \"" + field.getText() + "\"");

            say("the user opens WhatsApp's message field");
            // The same field, now reported as WhatsApp's, so sending the video there shares it
            // instead of writing a link.
            host.showKeyboard(GalsalioKeyboard.class, field, StoryJobKit.WHATSAPP);
            recordAndSend(keyboard, grid);
            await("the video is downloaded and shared to WhatsApp", () -> !host.outsideIntents.isEmpty(), 30000);
            say("  sent " + host.outsideIntents.remove(0));
            // The host never destroys services, so the keyboard is ended here by hand.
            keyboard.onDestroy();
        } finally {
            server.stop();
        }

        say("the app starts again, in a new process, with the server stopped");
        // Clearing the shared context makes the new start build it from nothing, as a new process
        // would.
        GalsalioContext.clearInstance();
        AppHost again = new AppHost();
        again.printSteps = true;
        again.launch(again.app.getPackageManager().getLaunchIntentForPackage(again.app.getPackageName()));
        Activity splash = again.currentActivity();
        // The new host runs the loop directly, since await works only through the first host.
        if (!again.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000)) {
            throw new AssertionError("the splash showed no load error");
        }
        again.screenshot(splash, "7-splash-load-error");
        say("done; screens in " + System.getProperty("screens.dir", "target/screens"));
    }

    /**
     * Each tap goes through StoryJobKit.tapStory; the first starts recording, confirmed by the
     * recording bar, and after 1.5 s the second tap ends it.
     */
    private void recordAndSend(GalsalioKeyboard keyboard, RecyclerView grid) {
        say("the user taps a story, talks, and taps it again");
        StoryJobKit.tapStory(host, grid);
        await("the keyboard records", () -> keyboard.getWindow().findViewById(R.id.keyboard_recording_bar).isShown(), 5000);
        host.runFor(1500);
        StoryJobKit.tapStory(host, grid);
    }

    /**
     * Takes Object so a view of any type, or null, simply counts as not shown.
     */
    private static boolean gridShown(Object view) {
        return view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0;
    }

    private void await(String what, java.util.function.BooleanSupplier condition, long timeoutMillis) {
        say(what + " ...");
        if (!host.runUntil(condition, timeoutMillis)) {
            Activity current = host.currentActivity();
            if (current != null) {
                // The screen at the moment of failure is saved as failed.png before the error is
                // thrown.
                host.screenshot(current, "failed");
            }
            throw new AssertionError("did not happen: " + what);
        }
    }

    private static void say(String text) {
        System.out.println("[start] " + text);
    }
}
