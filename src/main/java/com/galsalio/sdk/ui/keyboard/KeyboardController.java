/*
 * Links a keyboard to video downloads and permission prompts. When built with a callback, it
 * registers on the video event bus and filters download events down to the video held in the
 * static videoData. It then forwards state, progress, completion and errors to that callback, and
 * destroy unregisters it. It also builds a dialog, attached to the keyboard window token given
 * through setKeyboardToken, that sends the user to this app's system settings page to grant
 * microphone or storage access.
 */
package com.galsalio.sdk.ui.keyboard;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.galsalio.android.recorder.Recorder;
import com.galsalio.sdk.R;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.ui.video.events.VideoDownloadEvent;
import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.video.VideoDownloadState;

public class KeyboardController implements Recorder.OnRecordListener {
    public static final String TAG = DefaultLogger.makeLogTag(KeyboardController.class);

    /**
     * These fields are static and shared by every instance. videoData decides which download
     * events are forwarded, and it receives the local URI on completion.
     */
    public static VideoData videoData;
    public static String source;
    public static ShareApp shareApp;

    private IBinder mKBToken;
    private Context mContext;
    /**
     * This is null when the single-argument constructor is used, and then download events are
     * dropped.
     */
    private VideoDownloadCallback mVideoDownloadCallback;

    public interface VideoDownloadCallback {
        void setDownloadState(final VideoDownloadState.Status status);
        void setDownloadProgress(final int progress);
        void setDownloadComplete(final VideoData videoData, String source, final ShareApp shareApp);
        void onDownloadError(String videoId, ErrorMessage galsalioError);
    }


    public KeyboardController(final Context context, final VideoDownloadCallback listener) {

        mContext = context;
        mVideoDownloadCallback = listener;

        try {
            // Any exception from registering is printed and swallowed, so construction does not
            // fail.
            VideoEventBus.get().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This constructor does not register on the bus, so the instance receives no download events.
     */
    public KeyboardController(final Context context) {
        mContext = context;
    }

    public void setKeyboardToken (IBinder token) {
        mKBToken = token;
    }

    public void destroy() {
        try {
            // Otto throws when asked to unregister an object it does not hold, for example one
            // built with the single-argument constructor. The catch keeps destroy from failing in
            // that case.
            VideoEventBus.get().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onVideoDownloadEvent(VideoDownloadEvent event) {

        // Only events whose video id equals the id of the static videoData pass this check.
        if (videoData == null || event.video == null || !event.video.getId().equals(videoData.getId()))
            return;

        if (mVideoDownloadCallback == null) return;

        switch (event.type) {
            case STATE_CHANGE:
                mVideoDownloadCallback.setDownloadState(event.status);
                break;
            case PROGRESS:
                mVideoDownloadCallback.setDownloadProgress(event.percent);
                break;
            case COMPLETE:
                // The URI is stored first so that the callback receives a videoData that already
                // points at the downloaded file.
                setDownloadedLocalUri(event.video.getLocalUriStr());
                mVideoDownloadCallback.setDownloadComplete(videoData, source, shareApp);
                break;
            case ERROR:
                mVideoDownloadCallback.onDownloadError(event.video.getId(), event.error);
                break;
        }
    }


    public void setDownloadedLocalUri(String uri) {
        videoData.setLocalUriStr(uri);
    }

    /**
     * Only this method and onRecordStarted do anything, and both just log; the other recorder
     * callbacks are empty.
     */
    @Override
    public void onRecordError(int errorCode) {
        DefaultLogger.e(TAG, "onRecordError - " + errorCode);
    }

    @Override
    public void onRecordStarted() {
        DefaultLogger.e(TAG, "onRecordStarted ");
    }

    @Override
    public void onRecordPositionUpdate(int secondsUntilEnd) {

    }

    @Override
    public void onLevelMeterUpdate(double level) {

    }

    @Override
    public void onRecordStopped(String fileUri) {

    }

    @Override
    public void onAudioCaptureStopped() {

    }


    public void openPermissionsDialog(final String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, R.style.Theme_Galsalio));


        // For any type other than these two, the dialog gets no title or message but keeps both
        // buttons.
        if (type.equals(Manifest.permission.RECORD_AUDIO)) {

            builder.setTitle(mContext.getString(R.string.z2_keyboard_dialog_title_microphone));
            builder.setMessage(mContext.getString(R.string.z2_keyboard_dialog_text_microphone));

        } else if (type.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            builder.setTitle(mContext.getString(R.string.z2_keyboard_dialog_title_storage));
            builder.setMessage(mContext.getString(R.string.z2_keyboard_dialog_text_storage));

        }

        builder.setPositiveButton(mContext.getString(R.string.z2_galsalio_keyboard_open_permission_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens this app's details page in system settings. NEW_TASK is needed because
                // mContext may not be an activity. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the
                // settings screen out of the back stack and the recents list.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mContext.startActivity(intent);
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.galsalio_general_cancelbutton_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is shown from the keyboard, so it is attached to the keyboard's window token
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // mKBToken must be set through setKeyboardToken before this call, because a window of the
        // attached-dialog type needs a valid parent token to be added.
        lp.token = mKBToken;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();

    }


}
