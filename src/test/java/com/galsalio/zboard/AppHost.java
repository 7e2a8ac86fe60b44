/*
 * Drives a Robolectric application as a device would: pump drains the service and activity intents
 * the app queued, feeding services to one controller per class and activities to an ordered stack
 * whose lifecycle states it keeps in step. runUntil is the main loop: it advances the main looper
 * by the real time that passed, pumps, and checks a condition until it holds or the time runs out.
 * Intents aimed outside the app are collected in outsideIntents for tests to inspect. The input
 * method part shares the service map with pump, so a keyboard shown twice is the same instance.
 * The screenshot methods lay out and draw windows into bitmaps written as PNG files.
 */
package com.galsalio.zboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.provider.Settings;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galsalio.sdk.ui.settings.SecretSettingsActivity;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.keyboard.GalsalioKeyboard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the part of the Android host that Robolectric leaves out: services that the app starts are
 * handed to real instances, activities that it starts are launched (and the ones they cover paused,
 * finished ones destroyed), the main looper runs while the network threads work, a text field of a
 * host app is bound to an input method, and screens are saved as PNG files. Tests and the start
 * command run the app through it.
 */
public class AppHost {

    /**
     * The application Robolectric created for the running test; every intent, preference and
     * system service below goes through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** Activity intents for screens outside the app (system settings, share targets), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /** Prints each activity and service that the host starts. */
    public boolean printSteps;

    /**
     * Keyed by the service's class name, so later starts of the same class reach the same instance
     * through startCommand instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * In launch order with the newest at the end; destroyed entries stay in the list, and top()
     * skips them.
     */
    private final List<Hosted> activities = new ArrayList<>();
    /**
     * Counts every startCommand across all services, so the first start gets id 1, the next 2, and
     * so on.
     */
    private int startId;

    public AppHost() {
        // a device as the app finds it after install: its own keyboard only, and no Google Play
        // services (whose advertising-id service Facebook's app events bind to)
        setInputMethods(false, false);
        // Binding to that action then fails instead of waiting for a service that does not exist.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * pause acts only on RESUMED and stop only on PAUSED, so each lifecycle call is made at most
     * once per step whatever order the callers use.
     */
    private enum State { RESUMED, PAUSED, STOPPED, DESTROYED }

    /**
     * state stays null from being added until create returns; top() counts null as alive, and
     * pause and stop leave it alone.
     */
    private static class Hosted {
        final ActivityController<? extends Activity> controller;
        State state;

        Hosted(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /** Hands every service intent and activity intent that the app started so far to the host. */
    @SuppressWarnings("unchecked")
    public void pump() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        // Services are drained before activities, so a service started in the same step already
        // runs when the activity's onCreate looks for it.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // An intent with no component, such as an implicit one, is dropped, since there is no
            // class to build.
            if (component == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    // A component class missing from the classpath fails the run here rather than
                    // being skipped silently.
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), controller);
                step("service " + component.getShortClassName());
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            launch(intent);
        }
        // Runs last so activities that called finish during the starts above are destroyed and the
        // top one resumed before pump returns.
        finishActivities();
    }

    /**
     * Launches the activity of an intent as the system would: the activity on top is paused, the
     * new one created and, unless it finished in onCreate, started and resumed; the covered one is
     * then stopped. With FLAG_ACTIVITY_REORDER_TO_FRONT an activity of the same class that is
     * still alive is brought to the front and gets the intent instead. Returns null for a screen
     * outside the app.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> launch(Intent intent) {
        Class<T> cls = appActivityClass(intent);
        if (cls == null) {
            outsideIntents.add(intent);
            step("outside the app: " + intent);
            return null;
        }
        Hosted top = top();
        // Only an alive, non-finishing instance of exactly this class is reused; otherwise the
        // loop falls through and a new instance is launched as usual.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (Hosted hosted : activities) {
                if (hosted.state != State.DESTROYED && hosted.controller.get().getClass() == cls
                        && !hosted.controller.get().isFinishing()) {
                    step("to front: " + cls.getSimpleName());
                    // Moving the entry to the end makes it top(); the old top is paused before and
                    // stopped after, as the system orders a switch.
                    if (hosted != top) {
                        pause(top);
                        activities.remove(hosted);
                        activities.add(hosted);
                        hosted.controller.newIntent(intent);
                        hosted.controller.start().resume();
                        hosted.state = State.RESUMED;
                        stop(top);
                    } else {
                        // Already on top and resumed: it only gets onNewIntent, with no lifecycle
                        // calls.
                        hosted.controller.newIntent(intent);
                    }
                    return (ActivityController<T>) hosted.controller;
                }
            }
        }
        step("activity " + cls.getSimpleName());
        // The old top is paused before the new one is built, matching the system's order of
        // onPause before the next onCreate.
        pause(top);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        Hosted hosted = new Hosted(controller);
        // Added before create so that top() already finds the new activity while its onCreate
        // runs.
        activities.add(hosted);
        controller.create();
        if (controller.get().isFinishing()) {
            // Android skips start and resume for an activity that finished in onCreate.
            controller.destroy();
            hosted.state = State.DESTROYED;
            // The covered activity was only paused, so resumeTop brings it back to RESUMED.
            resumeTop();
        } else {
            // postCreate and visible attach the window, so the views are laid out and screenshots
            // have something to draw.
            controller.start().postCreate(null).resume().visible();
            hosted.state = State.RESUMED;
            // The covered one is stopped only after the new one is resumed, the order the system
            // uses.
            stop(top);
        }
        return controller;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> Class<T> appActivityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Destroys the activities that finished, and resumes the one then on top. */
    private void finishActivities() {
        // The whole stack is swept, so several activities finishing in one step are each paused,
        // stopped and destroyed, and resumeTop runs once at the end.
        boolean finished = false;
        for (Hosted hosted : activities) {
            if (hosted.state != State.DESTROYED && hosted.controller.get().isFinishing()) {
                step("finished " + hosted.controller.get().getClass().getSimpleName());
                pause(hosted);
                stop(hosted);
                hosted.controller.destroy();
                hosted.state = State.DESTROYED;
                finished = true;
            }
        }
        if (finished) {
            resumeTop();
        }
    }

    /**
     * The new top may be PAUSED or STOPPED; start then resume brings it back to RESUMED, and a top
     * already resumed is left alone.
     */
    private void resumeTop() {
        Hosted top = top();
        if (top != null && top.state != State.RESUMED) {
            top.controller.start().resume();
            top.state = State.RESUMED;
        }
    }

    private void pause(Hosted hosted) {
        if (hosted != null && hosted.state == State.RESUMED) {
            hosted.controller.pause();
            hosted.state = State.PAUSED;
        }
    }

    private void stop(Hosted hosted) {
        if (hosted != null && hosted.state == State.PAUSED) {
            hosted.controller.stop();
            hosted.state = State.STOPPED;
        }
    }

    /**
     * Walks from the end, so the newest activity that is not destroyed wins; null when the stack
     * is empty or all of it is destroyed.
     */
    private Hosted top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).state != State.DESTROYED) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The activity on top, or null when none is alive. */
    public Activity currentActivity() {
        Hosted top = top();
        return top == null ? null : top.controller.get();
    }

    /**
     * Returns null for a class that was never started through pump or showKeyboard.
     */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /**
     * Runs the main looper, its clock going with the real one, and hands on started components
     * until the condition holds.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // end is fixed once, so the timeout counts from the call and not from each pass.
        long end = System.currentTimeMillis() + timeoutMillis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the looper's clock by the real time since the last pass, so delayed
            // messages fire about when they would on a device; the first pass advances about 0 ms,
            // and a 10 ms sleep moves the clock about 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            pump();
            // The condition is checked before the deadline, so it gets one more chance after the
            // time is up, and a timeout of 0 still runs one full pass.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Idles for a while, handing on started components. */
    public void runFor(long millis) {
        // The condition never holds, so this always runs the full time; the false result is
        // ignored.
        runUntil(() -> false, millis);
    }

    /** Points the app's developer setting for the server address at the given server. */
    public void pointAt(StandInServer server) {
        // commit writes at once, so the app reads the new address on its next start.
        app.getSharedPreferences(SecretSettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SecretSettingsActivity.KEY_SERVER_URL, server.socketUrl()).commit();
    }

    /** Starts the stand-in server on a free port. */
    public static StandInServer startServer() {
        StandInServer server = new StandInServer();
        server.start();
        return server;
    }

    // ------------------------------------------------------------------
    // A host app's text field and the input method
    // ------------------------------------------------------------------

    /**
     * Sets the device's input methods as its system settings hold them: the device's own keyboard,
     * and the app's keyboard when appEnabled; the selected one is the app's when appDefault.
     */
    public void setInputMethods(boolean appEnabled, boolean appDefault) {
        // The device's keyboard is always enabled; only the app's keyboard is switched on or off.
        InputMethodInfo device = new InputMethodInfo("com.android.inputmethod.latin",
                "com.android.inputmethod.latin.LatinIME", "Keyboard", null);
        InputMethodInfo own = new InputMethodInfo(app.getPackageName(), GalsalioKeyboard.class.getName(),
                "Zboard", null);
        List<InputMethodInfo> enabled = appEnabled ? Arrays.asList(device, own) : Arrays.asList(device);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both keyboards are installed either way; appEnabled only changes which of them the
        // enabled list holds.
        shadowOf(imm).setInputMethodInfoList(Arrays.asList(device, own));
        shadowOf(imm).setEnabledInputMethodInfoList(enabled);
        StringBuilder ids = new StringBuilder();
        for (InputMethodInfo info : enabled) {
            // Ids are joined with colons, so two enabled keyboards give "deviceId:ownId", and one
            // gives only its id.
            ids.append(ids.length() == 0 ? "" : ":").append(info.getId());
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ids.toString());
        // The app's keyboard is the default only when it is also enabled; appDefault alone leaves
        // the device's keyboard selected.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                (appEnabled && appDefault ? own : device).getId());
    }

    /** An activity of another app with one text field, as the field the keyboard writes into. */
    public EditText openTextField() {
        // Built outside the activity stack, so currentActivity never returns it and pump never
        // pauses or stops it.
        Activity hostApp = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(hostApp);
        field.setHint("Message");
        FrameLayout frame = new FrameLayout(hostApp);
        frame.addView(field, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        hostApp.setContentView(frame);
        field.requestFocus();
        // Idling runs the focus and layout work that requestFocus posted before the field is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    /**
     * Does what the system does when a text field of the app packageName gets focus with the
     * input method cls selected: creates the service, binds the field's InputConnection to it,
     * starts input with the field's EditorInfo and shows the input method's window, which creates
     * its input view and starts input view.
     */
    @SuppressWarnings("unchecked")
    public <T extends InputMethodService> T showKeyboard(Class<T> cls, EditText field, String packageName) {
        // Shares the services map with pump, so a second call with the same class reuses the
        // instance and its already-created views.
        ServiceController<T> controller = (ServiceController<T>) services.get(cls.getName());
        T ime;
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            services.put(cls.getName(), controller);
            ime = controller.get();
            // the system gives a new input method the token of its window (attachToken, whose
            // window-context registration Robolectric's window manager refuses)
            Binder token = new Binder();
            // Set only when the service is first built; reuse keeps the token it already has.
            ReflectionHelpers.setField(ime, "mToken", token);
            ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                    ReflectionHelpers.ClassParameter.from(IBinder.class, token));
        } else {
            ime = controller.get();
        }
        EditorInfo editorInfo = new EditorInfo();
        // onCreateInputConnection fills editorInfo from the field, so the package and field id are
        // set after it, or they would be overwritten.
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        // The field sits in this test app, so packageName is set by hand to the app the keyboard
        // should think it is writing into.
        editorInfo.packageName = packageName;
        editorInfo.fieldId = field.getId();
        InputMethod inputMethod = ime.onCreateInputMethodInterface();
        // bindInput, startInput and showSoftInput go in the order the system uses when a focused
        // field meets a selected input method.
        inputMethod.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        inputMethod.startInput(connection, editorInfo);
        inputMethod.showSoftInput(0, null);
        step("keyboard " + cls.getSimpleName() + " in a field of " + packageName);
        // Runs the work that showing the window posted, such as creating the input view, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        return ime;
    }

    // ------------------------------------------------------------------
    // Screens
    // ------------------------------------------------------------------

    /** Saves the activity's window, with the dialog showing over it, as target/screens/NAME.png. */
    public File screenshot(Activity activity, String name) {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        // Only the most recent dialog is drawn, and only while it shows; older dialogs are left
        // out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            drawCentered(bitmap, dialog.getWindow().getDecorView());
        }
        return save(bitmap, name);
    }

    /** Saves the host app's window with the input method's window at its bottom. */
    public File screenshot(Activity hostApp, InputMethodService ime, String name) {
        Bitmap bitmap = draw(hostApp.getWindow().getDecorView());
        View keyboard = ime.getWindow().getWindow().getDecorView();
        Canvas canvas = new Canvas(bitmap);
        // Moves the canvas down so the keyboard's bottom meets the screen's; a 1280 px screen and
        // a 500 px keyboard start it at y = 780.
        canvas.translate(0, bitmap.getHeight() - keyboard.getHeight());
        keyboard.draw(canvas);
        return save(bitmap, name);
    }

    /** Draws a view, laying it out at the screen's size first when it never was. */
    private Bitmap draw(View view) {
        // A view that was never laid out is 0 by 0; it is measured at the display size first, 720
        // by 1280 px for a 360 by 640 dp screen at xhdpi.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Dims the whole bitmap by drawing black at alpha 0x99 (153 of 255), then draws the view in
     * the middle: a 600 px dialog on a 720 px screen starts at x = 60.
     */
    private void drawCentered(Bitmap bitmap, View view) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0x99, 0, 0, 0);
        canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
        view.draw(canvas);
    }

    private File save(Bitmap bitmap, String name) {
        // The screens.dir system property moves the folder; files with the same name are
        // overwritten.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        step("screen " + file);
        return file;
    }

    private void step(String text) {
        if (printSteps) {
            System.out.println("[host] " + text);
        }
    }
}
