/*
 * Lists the apps that can share a video in an AlertDialog and hands the picked one, or one found
 * from a ShareApp name, to SharingController. The choice is kept in mSelectedApp. When the app
 * needs the file and the video is not downloaded yet, the download is started and
 * mWaitingForDownload is set. The share then happens only when the owner calls
 * notifyDownloadComplete or shareAsLinkAfterDownloadFailed, and notifyDownloadCancelled or
 * cancelSharing drop the pending choice. At most one dialog is held at a time, in mDialog.
 */
package com.galsalio.sdk.ui.video.controller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsalio.sdk.R;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;
import com.galsalio.sdk.utils.permissions.AppPermissions;

import java.util.List;

/**
 * The sharing dialog of a video: lists the sharing apps on the device and shares to the chosen
 * one. An app that takes the file waits for the video's download, which this starts; the owner
 * tells it when the download is complete, cancelled or failed. A listener hears which app was
 * chosen.
 */
public class SharingDialogController {
    private static final String TAG = DefaultLogger.makeLogTag(SharingDialogController.class);

    public interface SharingListener {
        void onShareAppSelected(SharingAppInfo appInfo);
    }

    private final FragmentActivity mActivity;
    private final VideoData mVideo;
    private final String mSource;
    /**
     * Optional: when null, the choice is not reported, but sharing still goes ahead.
     */
    private SharingListener mListener;
    private AlertDialog mDialog;
    /**
     * Set by onAppSelected and kept after share(); only notifyDownloadCancelled clears it. share()
     * and canShareAsLinkInstead both read it.
     */
    private SharingAppInfo mSelectedApp;
    /**
     * True only from the start of a download in onAppSelected until the next share() or cancel. It
     * gates notifyDownloadComplete, so a completion that arrives with no pending share does
     * nothing.
     */
    private boolean mWaitingForDownload;

    public SharingDialogController(FragmentActivity activity, VideoData video, String source) {
        mActivity = activity;
        mVideo = video;
        mSource = source;
    }

    public void setListener(SharingListener listener) {
        mListener = listener;
    }

    public void showListDialog() {
        // Dismisses any earlier dialog, so a second call does not stack dialogs.
        closeCurrentDialog();
        final List<SharingAppInfo> apps = SharingController.getSharingApps(mActivity, mVideo);
        ArrayAdapter<SharingAppInfo> adapter = new ArrayAdapter<SharingAppInfo>(mActivity,
                android.R.layout.select_dialog_item, android.R.id.text1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The default item layout's text1 is a TextView, so super fills the label from
                // SharingAppInfo.toString() and this only adds the icon.
                TextView view = (TextView) super.getView(position, convertView, parent);
                SharingAppInfo app = getItem(position);
                if (app.getIcon() != null) {
                    // The icon is twice the text size and is padded by half of that: at a 42 px
                    // text size it is drawn 84 by 84 px with 42 px before the label. setBounds is
                    // needed because setCompoundDrawables uses the drawable's bounds as they
                    // stand.
                    int size = (int) (view.getTextSize() * 2);
                    app.getIcon().setBounds(0, 0, size, size);
                    view.setCompoundDrawables(app.getIcon(), null, null, null);
                    view.setCompoundDrawablePadding(size / 2);
                }
                return view;
            }
        };
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.galsalio_video_share)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAppSelected(apps.get(which));
                    }
                })
                .setNegativeButton(R.string.galsalio_general_cancelbutton_text, null)
                .create();
        mDialog.show();
    }

    public void closeCurrentDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /** Shares straight to the app of the given ShareApp name, or lets the user pick when it is missing. */
    public void doAdaptableSharing(String appType) {
        // ShareApp.valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null. A null result from getSharingApp falls back to the full
        // list.
        SharingAppInfo app = SharingController.getSharingApp(mActivity, mVideo, ShareApp.valueOf(appType));
        if (app == null) {
            showListDialog();
        } else {
            onAppSelected(app);
        }
    }

    private void onAppSelected(SharingAppInfo app) {
        DefaultLogger.i(TAG, "onAppSelected - " + app.getType());
        closeCurrentDialog();
        mSelectedApp = app;
        if (mListener != null) {
            mListener.onShareAppSelected(app);
        }

        if (SharingController.shareRequiresVideoDownloaded(app) && !mVideo.isDownloadComplete()) {
            // The file is written to storage; without the permission the owner asks for it.
            if (AppPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Marks the share as pending; the owner ends it through notifyDownloadComplete,
                // shareAsLinkAfterDownloadFailed or a cancel.
                mWaitingForDownload = true;
                new VideoListItemController(mActivity).downloadVideo(mVideo);
            }
        } else {
            share();
        }
    }

    private void share() {
        // Cleared first, so a repeated notifyDownloadComplete does not share twice; mSelectedApp
        // stays set.
        mWaitingForDownload = false;
        // Null after a cancel, which makes a later completion or link share a no-op.
        if (mSelectedApp != null) {
            new SharingController(mActivity).doShare(mVideo, mSelectedApp, mSource);
        }
    }

    public boolean isWaitingForDownload() {
        return mWaitingForDownload;
    }

    public void notifyDownloadComplete() {
        if (mWaitingForDownload) {
            share();
        }
    }

    public void notifyDownloadCancelled() {
        mWaitingForDownload = false;
        mSelectedApp = null;
    }

    /** True when the chosen app also takes text, so it can get the link while its file is missing. */
    public boolean canShareAsLinkInstead() {
        if (mSelectedApp == null || mSelectedApp.getComponent() == null) {
            return false;
        }
        // Asks the package manager whether any activity in the chosen app's package accepts
        // ACTION_SEND with text/plain; a non-empty match means the app takes text.
        Intent probe = new Intent(Intent.ACTION_SEND);
        probe.setType("text/plain");
        probe.setPackage(mSelectedApp.getComponent().getPackageName());
        return !mActivity.getPackageManager().queryIntentActivities(probe, 0).isEmpty();
    }

    public void shareAsLinkAfterDownloadFailed() {
        // The file is not there, so the chosen app gets the link.
        share();
    }

    /** Drops the dialog and any share still waiting for its download. */
    public void cancelSharing() {
        // Closes the dialog first and then clears the pending choice, so nothing stays shown or
        // waiting.
        closeCurrentDialog();
        notifyDownloadCancelled();
    }
}
