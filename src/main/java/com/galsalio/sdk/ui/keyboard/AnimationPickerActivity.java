/*
 * Hosts the animation picker fragment in a single container and reuses any instance the fragment
 * manager already holds under its tag, so a second copy is not added. It also handles permission
 * results: a ResetMicrophoneEvent is posted on the shared bus only when every returned permission
 * is granted.
 */
package com.galsalio.sdk.ui.keyboard;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.ui.base.BaseEntryPointActivity;
import com.galsalio.sdk.ui.keyboard.animationpicker.fragments.AnimationPickerFragment;
import com.galsalio.sdk.utils.ottoevents.ResetMicrophoneEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;

public class AnimationPickerActivity extends BaseEntryPointActivity {

    private static final String ANIMATIONS_TAG = "fragment_animations";

    @Override
    protected void onSafeStart() {

    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_single_fragment);

        AnimationPickerFragment animationPickerFragment;
        // After recreation the fragment manager can already hold the fragment under this tag. The
        // cast below relies on that tag holding only an AnimationPickerFragment.
        Fragment animationsFragment = getSupportFragmentManager().findFragmentByTag(ANIMATIONS_TAG);

        if(animationsFragment == null){
            animationPickerFragment = AnimationPickerFragment.newInstance();
        } else
        {
            animationPickerFragment = (AnimationPickerFragment) animationsFragment;
        }

        // This runs on every create, so a reused fragment gets the current activity rather than
        // the destroyed one.
        animationPickerFragment.setActivity(this);

        if(!animationPickerFragment.isAdded()){
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, animationPickerFragment, ANIMATIONS_TAG)
                    .commitAllowingStateLoss();
        } else {
            // Detaching and reattaching a fragment that is already added rebuilds its view without
            // creating a new instance.
            getSupportFragmentManager()
                    .beginTransaction()
                    .detach(animationPickerFragment)
                    .attach(animationPickerFragment)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Code 244 is the one KeyboardSetupActivity requests with. ResetMicrophoneEvent is posted only
     * when no result is PERMISSION_DENIED. Empty arrays, as an interrupted request gives, post
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // This starts true only when results exist, and the loop can only turn it false.
        boolean allAllowed = grantResults.length > 0;

        // The loop runs over permissions but indexes grantResults, so both arrays must be the same
        // length. For results GRANTED then DENIED, index 0 passes and index 1 sets allAllowed
        // false, which stops the loop and posts nothing.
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

        if (allAllowed) {
            GalsalioContext.getInstance().getBusInstance().post(new ResetMicrophoneEvent());
        }
    }
}
