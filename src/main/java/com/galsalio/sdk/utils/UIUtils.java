/*
 * Stateless helpers for the keyboard, unit conversion, window flags and view sizing. Each acts
 * only on the view or activity passed in.
 */
package com.galsalio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view and window helpers.
 */
public class UIUtils {

    /** Hides the soft keyboard of the activity's focused view. */
    public static void closeKeyBoard(FragmentActivity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs the window token of a focused view. With no focus, nothing
        // happens.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int convertDip2Pixels(Context context, int dip) {
        // Scales by the display density and rounds. At density 1.5, 10 dp gives 15 px, and 3 dp
        // gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    /** Hides the status bar of the activity. */
    public static void setFullScreenMode(Activity activity) {
        // The flag is passed as both the value and the mask, so only FLAG_FULLSCREEN changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params gets plain ViewGroup params.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        // Setting the params back is what requests a new layout.
        view.setLayoutParams(lp);
    }

    public static void setVisibleOrGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
