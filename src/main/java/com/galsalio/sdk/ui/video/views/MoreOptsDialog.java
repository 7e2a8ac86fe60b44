/*
 * An options panel of a video card that starts hidden. Once its children exist, initVideoOpts
 * looks up the six option views and hides the panel. populateMoreOptsMenu then shows or hides each
 * option from the video's flags. toggleDialogVisibility and closeMoreOptsDialog switch the panel
 * itself between VISIBLE and GONE.
 */
package com.galsalio.sdk.ui.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galsalio.sdk.R;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.utils.UIUtils;

/**
 * The drop-down of a video card's further options. It shows only the options that apply to the
 * video: editing for one's own videos, reporting and following for the others', deleting for
 * deletable ones; cloning and saving always. The card handles the clicks.
 */
public class MoreOptsDialog extends LinearLayout {

    private View mEditOpt;
    private View mReportOpt;
    private View mCloneOpt;
    private View mDwnOpt;
    private View mDeleteOpt;
    private View mFollowOpt;

    public MoreOptsDialog(Context context) {
        super(context);
    }

    public MoreOptsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreOptsDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after the child views exist and before populateMoreOptsMenu, which uses the views
     * found here.
     */
    public void initVideoOpts() {
        mEditOpt = findViewById(R.id.editMenuOpt);
        mReportOpt = findViewById(R.id.reportMenuOpt);
        mCloneOpt = findViewById(R.id.cloneMenuOpt);
        mDwnOpt = findViewById(R.id.dwnMenuOpt);
        mDeleteOpt = findViewById(R.id.deleteMenuOpt);
        mFollowOpt = findViewById(R.id.followMenuOpt);
        closeMoreOptsDialog();
    }

    public void populateMoreOptsMenu(VideoData video) {
        // Own videos get edit, while others get report and follow, so exactly one of the two
        // groups is visible.
        boolean own = video.isCreatedOnDevice();
        UIUtils.setVisibleOrGone(mEditOpt, own);
        UIUtils.setVisibleOrGone(mReportOpt, !own);
        UIUtils.setVisibleOrGone(mFollowOpt, !own);
        UIUtils.setVisibleOrGone(mDeleteOpt, video.isDeletable());
        UIUtils.setVisibleOrGone(mCloneOpt, true);
        UIUtils.setVisibleOrGone(mDwnOpt, true);
    }

    public void toggleDialogVisibility() {
        // INVISIBLE counts as hidden here, so it turns VISIBLE.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void closeMoreOptsDialog() {
        setVisibility(GONE);
    }
}
