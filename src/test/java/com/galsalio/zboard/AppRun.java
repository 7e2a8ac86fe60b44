package com.galsalio.zboard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.ui.keyboard.AnimationPickerActivity;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.keyboard.GalsalioKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command: {@code mvn test -Dtest=AppRun}. Runs the app in its host from the launcher
 * against the stand-in server, follows its own navigation (splash, keyboard setup, Skip, story
 * picker), then shows its keyboard in a text field of another app; last, a new start without the
 * server shows the splash's load error. Prints each step and saves each screen under
 * target/screens/. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    private final AppHost host = new AppHost();

    @Test
    public void run() {
        host.printSteps = true;
        StandInServer server = AppHost.startServer();
        try {
            say("stand-in server at " + server.socketUrl() + "; the app's server setting points at it");
            host.pointAt(server);
            say("application " + host.app.getClass().getName() + " created from the manifest");

            Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
            host.launch(launcher);
            host.screenshot(host.currentActivity(), "1-splash");
            await("the splash loads the app data and opens the keyboard setup",
                    () -> host.currentActivity() instanceof KeyboardSetupActivity, 60000);
            host.screenshot(host.currentActivity(), "2-keyboard-setup");

            say("the user taps Skip");
            shadowOf(host.currentActivity()).clickMenuItem(R.id.action_skip);
            await("the story picker shows the shop's stories",
                    () -> host.currentActivity() instanceof AnimationPickerActivity
                            && gridShown(host.currentActivity().findViewById(R.id.story_list_view)), 20000);
            host.runFor(1500);
            host.screenshot(host.currentActivity(), "3-story-picker");

            say("the user grants the microphone and storage permissions and opens a notes app");
            shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            EditText field = host.openTextField();
            Activity notes = (Activity) field.getContext();
            GalsalioKeyboard keyboard = host.showKeyboard(GalsalioKeyboard.class, field, "com.example.notes");
            await("the keyboard shows the story grid in the field",
                    () -> gridShown(keyboard.getWindow().findViewById(R.id.zoobies_list)), 20000);
            host.runFor(1500);
            host.screenshot(notes, keyboard, "4-keyboard");
        } finally {
            server.stop();
        }

        say("the app starts again, in a new process, with the server stopped");
        GalsalioContext.clearInstance();
        AppHost again = new AppHost();
        again.printSteps = true;
        again.launch(again.app.getPackageManager().getLaunchIntentForPackage(again.app.getPackageName()));
        Activity splash = again.currentActivity();
        if (!again.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000)) {
            throw new AssertionError("the splash showed no load error");
        }
        again.screenshot(splash, "5-splash-load-error");
        say("done; screens in " + System.getProperty("screens.dir", "target/screens"));
    }

    private static boolean gridShown(Object view) {
        return view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0;
    }

    private void await(String what, java.util.function.BooleanSupplier condition, long timeoutMillis) {
        say(what + " ...");
        if (!host.runUntil(condition, timeoutMillis)) {
            Activity current = host.currentActivity();
            if (current != null) {
                host.screenshot(current, "failed");
            }
            throw new AssertionError("did not happen: " + what);
        }
    }

    private static void say(String text) {
        System.out.println("[start] " + text);
    }
}
