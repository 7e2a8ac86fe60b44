/*
 * Guides the user through enabling this app's keyboard and making it the default, then moves on to
 * the animation picker. Each onResume re-reads the intent. In permissions mode it first requests
 * any denied permissions and finishes once the result arrives. Otherwise it shows the setup
 * buttons, or goes straight to the picker when the keyboard is already enabled and default. A
 * choice made in the system keyboard picker is detected through window focus changes, and a skip
 * menu item jumps straight to the picker.
 */
package com.galsalio.sdk.ui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.ui.base.BaseEntryPointActivity;
import com.galsalio.sdk.utils.MaterialAnimations;
import com.galsalio.sdk.utils.ottoevents.ResetMicrophoneEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;

import java.util.Arrays;
import java.util.List;

public class KeyboardSetupActivity extends BaseEntryPointActivity implements View.OnClickListener {

	private final static String TAG = DefaultLogger.makeLogTag(KeyboardSetupActivity.class);

    /**
     * This intent extra, when true, puts the screen in permissions mode.
     */
    public static final String PERMISSIONS_MODE = "permissions_mode";


    private LinearLayout enableBtn;
    private LinearLayout switchKeyboardBtn;

    private boolean mIsPermissionsRequired;


    /**
     * Values of state: NONE until the switch button is pressed, PICKING while the system picker is
     * opening, and CHOSEN once the picker has taken focus.
     */
    private static final int NONE = 0;
    private static final int PICKING = 1;
    private static final int CHOSEN = 2;

    private int state;

    private Toolbar mToolbar;

	@Override
    protected void onSafeCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_keyboard_setup);

        mToolbar = (Toolbar) findViewById(R.id.galsalio_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

    }

    @Override
    protected void onSafeStart() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from system settings refreshes the buttons.
        initUI();
    }

    private void initUI(){

        Intent i = getIntent();

        if(i != null){
            // Without an intent the previous value is kept; the extra defaults to false.
            mIsPermissionsRequired = i.getBooleanExtra(PERMISSIONS_MODE, false);
        }

        if (mIsPermissionsRequired) {

            String [] permissionsDenied = AppPermissions.getDeniedPermissions(getApplicationContext());

            if(permissionsDenied.length > 0) {

                // The result arrives in onRequestPermissionsResult, which in this mode finishes
                // the activity instead of showing setup.
                ActivityCompat.requestPermissions(this,
                        permissionsDenied,
                        AppPermissions.MULTIPLE_PERMISSIONS_REQUEST_CODE);

            } else {

                showApp();

            }

        } else {

            showApp();

        }

    }

    private void showApp() {
        if (needsSetup()) {

            enableBtn = (LinearLayout) findViewById(R.id.enable_btn);
            switchKeyboardBtn = (LinearLayout) findViewById(R.id.switch_to_btn);

            // Enable stays clickable only while the keyboard is not enabled.
            enableBtn.setEnabled(!isZboardEnabled());

            enableBtn.setOnClickListener(this);
            switchKeyboardBtn.setOnClickListener(this);

            // This works out to enabled and not default. If the keyboard is enabled but another
            // one is the default, this gives true. If it is not enabled, this gives false whatever
            // the default is.
            switchKeyboardBtn.setEnabled(!(!isZboardEnabled() || isZboardDefault()));

            if (isZboardEnabled()){
                enableBtn.findViewById(R.id.enable_keyboard_checkmark).setVisibility(View.VISIBLE);
            } else {
                enableBtn.findViewById(R.id.enable_keyboard_checkmark).setVisibility(View.GONE);
            }

            if (isZboardDefault() ) {
                switchKeyboardBtn.findViewById(R.id.switch_keyboard_checkmark).setVisibility(View.VISIBLE);
            } else {
                switchKeyboardBtn.findViewById(R.id.switch_keyboard_checkmark).setVisibility(View.GONE);
            }
        } else {

            showAnimationPicker();

        }
    }

    private boolean needsSetup() {
        // Setup is needed unless both checks hold. When the keyboard is not enabled, the default
        // check and its pause are skipped.
        return !(isZboardEnabled() && isZboardDefault());
    }

    private boolean isZboardEnabled() {
        List<String> enabledKeyboards = Arrays.asList(Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS).split(":"));

        boolean isZboardEnabled = false;

        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledInputMethods = imeManager.getEnabledInputMethodList();

        // This matches by substring, so any enabled input method whose package name contains this
        // app's package name counts.
        for (InputMethodInfo keyboard : enabledInputMethods) {
            if (keyboard.getPackageName().contains(getPackageName())) {
                isZboardEnabled = true;
                break;
            }
        }
        return isZboardEnabled;
    }

    private boolean isZboardDefault() {

        try {
            // Pauses the calling thread for 200 ms before reading settings. A single showApp pass
            // can reach this up to three times.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        InputMethodManager imeManager;
        boolean isZboardCurrent = false;

        imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imeManager.getEnabledInputMethodList();

        // Looks for the enabled input method whose id equals the system default. The first match
        // decides the answer and ends the loop; with no match the result stays false.
        for (InputMethodInfo keyboard : list) {

            if (!keyboard.getId().equals(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD))) {
                continue;
            }

            if (keyboard.getPackageName().contains(getPackageName())) {
                isZboardCurrent = true;
            }
            break;

        }

        return isZboardCurrent;
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.enable_btn) {
            onEnableClicked();
        }
        if (viewId == R.id.switch_to_btn) {
            onSwitchClicked();
        }
    }

    private void onEnableClicked() {
        // Opens the system input method settings so the user can enable the keyboard; initUI runs
        // again on resume to reflect the change.
        Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(i);
    }

    // The picker dialog takes focus away while open; regaining focus afterwards means a choice was made
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // For example, after onSwitchClicked the opening picker takes focus (PICKING becomes
        // CHOSEN), and closing it returns focus, which triggers the check. state is not reset
        // afterwards, so every later focus gain checks again.
        if (state == PICKING && !hasFocus) {
            state = CHOSEN;
        } else if (state == CHOSEN && hasFocus) {
            onInputMethodPicked();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void onInputMethodPicked() {
        // Moves on only when this app's keyboard is now the default; otherwise nothing changes
        // here.
        if (isZboardDefault()) {
            showAnimationPicker();
        }
    }

    private void onSwitchClicked() {
        state = PICKING;
        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showInputMethodPicker returns nothing, so the user's choice is detected in
        // onWindowFocusChanged.
        imeManager.showInputMethodPicker();
    }

    private void showAnimationPicker() {
        DefaultLogger.d(TAG, "Going to Animation Picker");
        Intent animationIntent = GalsalioContext.getInstance().getNavController().getAnimationPicker(this);

        // Starts the picker and finishes this screen, so going back does not return to setup.
        MaterialAnimations.launchActivityWithTransition(this, animationIntent);
        MaterialAnimations.finishActivityWithTransition(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_keyboard_setup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();

        if (itemId == R.id.action_skip) {
            // Skip goes to the picker without checking whether setup is done.
            showAnimationPicker();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // This is the same check as in AnimationPickerActivity: results are read in permission
        // order, and the first denial stops the loop.
        boolean allAllowed = grantResults.length > 0;

        for (int i = 0; i < permissions.length; i++) {
            int grantResult = grantResults[i];

            switch (requestCode) {
                case AppPermissions.MULTIPLE_PERMISSIONS_REQUEST_CODE:
                    break;
                default:
                    // The base class takes the whole result, so it runs once.
                    if (i == 0) {
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
            }
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                allAllowed = false;
            }

            if (!allAllowed) break;
        }

        // An interrupted request delivers empty arrays, which leaves allAllowed false.
        if (allAllowed) {
            GalsalioContext.getInstance().getBusInstance().post(new ResetMicrophoneEvent());
        }

        // In permissions mode the screen finishes whether or not every permission was granted.
        if (mIsPermissionsRequired) {

            finish();

        }
    }
}
