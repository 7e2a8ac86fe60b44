/*
 * Gives the tab text a two-entry ColorStateList: the colour resolved from colorResId in the
 * selected state and neutral_medium_dark in any other state. The TextView then changes colour on
 * setSelected with no further code.
 */
package com.galsalio.sdk.ui.video.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galsalio.sdk.R;

/**
 * The title of a video category tab: in the category's colour while selected, grey otherwise.
 */
public class VideoCategoryTab extends TextView {

    public VideoCategoryTab(Context context) {
        super(context);
    }

    public VideoCategoryTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCategoryTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTabColorId(int colorResId) {
        // The first matching entry wins, and the empty state set matches every state, so it must
        // come last.
        int[][] states = {{android.R.attr.state_selected}, {}};
        int[] colors = {ContextCompat.getColor(getContext(), colorResId),
                ContextCompat.getColor(getContext(), R.color.neutral_medium_dark)};
        setTextColor(new ColorStateList(states, colors));
    }
}
