/*
 * Gives fragments the same helpers that BaseActivity offers, delegating to GalsalioContext and to
 * BaseActivity's static error dialog.
 */
package com.galsalio.sdk.ui.base;

import android.support.v4.app.Fragment;

import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.tracker.TrackingInfo;

/**
 * Base class for fragments: error dialogs and screen tracking
 *
 */
public class BaseFragment extends Fragment {

    protected GalsalioContext getApp() {
        return GalsalioContext.getInstance();
    }

    protected GalsalioConfiguration getConfig() {
        return GalsalioContext.config();
    }

    /**
     * Skips the dialog while the fragment is detached, and passes no dismiss listener, so the
     * dialog keeps its default buttons.
     */
    protected void showErrorDialog(ErrorMessage error) {
        if (getActivity() != null) {
            BaseActivity.showErrorDialog(getActivity(), error, null);
        }
    }

    /**
     * Records the screen by its enum constant name, e.g. Screen.SHOP sends "SHOP".
     */
    protected void trackScreen(TrackingInfo.Screen screen) {
        GalsalioContext.tracker().sendView(screen.name());
    }
}
