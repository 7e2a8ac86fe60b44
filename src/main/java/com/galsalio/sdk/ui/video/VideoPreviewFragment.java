/*
 * Shows a preview of a user-created video with either a save button or a share button, depending
 * on the button mode. Tapping either button runs onSave, which checks the conditions and then
 * starts a two-step asynchronous chain. doSave writes the title and tags, startVideoDownload asks
 * the video controller to download the video, and onSaveComplete notifies the listener. The
 * inherited processing flag is set for the whole chain. That flag both rejects repeated taps in
 * onSave and makes updateButtons stop the buttons from being clickable.
 */
package com.galsalio.sdk.ui.video;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.tracker.TrackingInfo;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.sdk.utils.UIUtils;
import com.galsalio.sdk.utils.ottoevents.RequestPermissionEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;

public class VideoPreviewFragment extends VideoDetailFragment{

    /**
     * Button shown in mode 0; found in every inflation and used without a null check.
     */
    private Button mSaveButton;
    /**
     * Share button; may be absent from the layout, so every use checks it for null.
     */
    private View mShareOnFbButton;
    /**
     * Container of the share button; its visibility is toggled, while clickability is set on the
     * button itself.
     */
    private View mFbShareLayout;


    /**
     * updateButtons shows the save button for mode 0 and the share layout for mode 1, so any other
     * value hides both.
     */
    public static VideoPreviewFragment newInstance(int buttonMode) {
        VideoPreviewFragment f = new VideoPreviewFragment();
        f.setButtonMode(buttonMode);
        return f;
    }


    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail, container, false);
        // Find buttons
        mSaveButton = (Button) view.findViewById(R.id.videodetail_saveBtn);
        mShareOnFbButton = view.findViewById(R.id.messenger_send_button);
        mFbShareLayout = view.findViewById(R.id.fb_msn_share_button);

        // Setup button listener: Save
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        // Setup button listener: Share on FB
        if (mShareOnFbButton != null) {
            // Sharing goes through the same save path as the save button; nothing share-specific
            // happens here.
            mShareOnFbButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSave();
                }
            });
        }

        // Sent every time the view is created, so recreating the fragment reports the preview
        // screen again.
        GalsalioContext.tracker().sendView(TrackingInfo.Screen.PREVIEW.name());
        return view;
    }


    // -------------------------------------------------
    // Actions/Events

    protected void onSave() {
        // Checks run in this order and the first match wins. Without storage permission, a
        // permission request carrying this class name is posted on the bus and nothing else
        // happens in this call.
        if (needsWriteStoragePermissions()) {
            GalsalioContext.getInstance().getBusInstance().post(new RequestPermissionEvent(RequestPermissionEvent.Type.WRITE_STORAGE, VideoPreviewFragment.class.getName()));
        } else if (getmIsProcessing()) {
            DefaultLogger.w(TAG, "onSave - Already processing ...");
        } else if (!getVideo().isCreatedOnDevice()) {
            DefaultLogger.e(TAG, "Only user created videos can be saved or published.");
        } else if (mGalsalioVideoController == null) {
            DefaultLogger.e(TAG, "ERROR: mGalsalioVideoController is null.");
        } else if (getVideo().isSaved()) {
            DefaultLogger.e(TAG, "VideoData is already saved!");
        } else {
            // Reached only for an unsaved, device-created video with a controller present and no
            // save already running.
            doSave();
        }
    }

    private void doSave() {
        DefaultLogger.d(TAG, "doSave");
        // Stays set through both async writes and is cleared in onSaveComplete, or when the saved
        // flag is not written. Until then, further taps are rejected by onSave.
        setmIsProcessing(true);

        // Required variables
        VideoData video = getVideo();

        // Clear job background
        GalsalioContext.getInstance().getJob().setBackground(null);

        // Track action
        GalsalioContext.tracker().trackAdjust(AdjustEvent.CREATION_SAVE(video));
        GalsalioContext.getInstance().getJob();
        GalsalioContext.tracker().trackLocalytics(LocalyticsEvent.CREATE(video, isTitleSet()));

        // SAVE_TIME is one shared event object, so its timer id is overwritten with this video's
        // id on each save.
        AdjustEvent.SAVE_TIME.timerId = video.getId();
        AdjustEvent.SAVE_TIME.startTimer();

        // The metadata write result is not inspected; the download step follows either way.
        saveTitleAndTags(new VideoDatabaseHelper.IVideoWriteCallback() {
            @Override
            public void onVideoWrite(boolean success) {
                onMetadataSaved();
            }
        });
    }

    private void onMetadataSaved()
    {
        startVideoDownload();
    }

    private void startVideoDownload() {
        DefaultLogger.d(TAG, "startVideoDownload");
        VideoData video = getVideo();
        // Start download video
        mGalsalioVideoController
                .downloadVideo(
                        video,
                        new VideoDatabaseHelper.IVideoWriteCallback() {
                            // On failure only the processing flag is cleared, so the user can tap
                            // again; the listener hears nothing.
                            @Override
                            public void onVideoWrite(boolean success) {
                                // The save completes only once the saved flag is written.
                                if (success) {
                                    onDownloadFlagSetInDB();
                                } else {
                                    setmIsProcessing(false);
                                }
                            }
                        }
                );
    }

    private void onDownloadFlagSetInDB()
    {
        onSaveComplete();
    }

    private void onSaveComplete()
    {
        DefaultLogger.d(TAG, "onSaveComplete");
        // Cleared before the listener runs, so anything the listener triggers sees the save as
        // finished.
        setmIsProcessing(false);

        if (mListener != null) {
            mListener.onSaveVideo(getVideo());
        }
    }


    @Override
    protected void updateButtons() {
        // The parent's button handling runs first, and this override then sets the save and share
        // buttons.
        super.updateButtons();

        final int mode = getButtonMode();

        // Get video
        final VideoData video = getVideo();

        // Update enabled
        boolean enabled = video != null && !getmIsProcessing();

        // Update enabled
        if (enabled) {
            // A saved video keeps the buttons unclickable even when no save is running; a null
            // video or a running save does the same.
            enabled = !video.isSaved();
        }

        DefaultLogger.d(TAG, "updateButtons - mode=" + mode + " enabled=" + enabled);

        // Update save button
        if (mSaveButton != null) {
            // Only clickability changes; the button's enabled state and look are left as they are.
            mSaveButton.setClickable(enabled);
            UIUtils.setVisibleOrGone(mSaveButton, mode == 0);
        }

        // Update Share on FB button
        if (mShareOnFbButton != null) {
            mShareOnFbButton.setClickable(enabled);
            UIUtils.setVisibleOrGone(mFbShareLayout, mode == 1);
        }
    }

    private boolean needsWriteStoragePermissions() {
        // True when the activity lacks external storage write permission.
        return !AppPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
