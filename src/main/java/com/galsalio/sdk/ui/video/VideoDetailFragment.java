/*
 * Shows a title and a tags field for one video. The video is read asynchronously in onCreate,
 * while the views appear in onCreateView. Either may finish first, so both paths check what exists
 * and call updateButtons. The host drives the processing flag and calls saveTitleAndTags, which
 * hands the fields to VideoListItemController.editMetadata.
 */
package com.galsalio.sdk.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsalio.sdk.R;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.intents.GalsalioIntents;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.ui.base.BaseFragment;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;

/**
 * The details of one stored video: its title and tags, which the user can set, and the buttons
 * of the subclass (which inflates the layout in onChildCreateView). The video is the one whose
 * job id the hosting activity's intent carries in its EXTRA_VIDEO_DETAILS bundle; it is read from
 * the database. An activity that implements Listener hears when the video was saved.
 */
public class VideoDetailFragment extends BaseFragment {

    public static final String EXTRA_VIDEO_DETAILS = "com.galsalio.sdk.EXTRA_VIDEO_DETAILS";
    /**
     * Argument key for a mode value that this class only stores and returns. Its meaning is up to
     * subclasses.
     */
    private static final String ARG_BUTTON_MODE = "buttonMode";

    /**
     * Built from getClass(), so log lines carry the subclass's name.
     */
    protected final String TAG = DefaultLogger.makeLogTag(getClass());

    protected VideoListItemController mGalsalioVideoController;
    protected Listener mListener;

    private VideoData mVideo;
    /**
     * Set from outside through setmIsProcessing. While true, both fields are disabled.
     */
    private boolean mIsProcessing = false;
    private EditText mTitleView;
    private EditText mTagsView;

    public VideoDetailFragment() {
    }

    public interface Listener {
        void onSaveVideo(VideoData video);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement Listener leaves mListener null.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared so the fragment holds no reference to a detached activity.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGalsalioVideoController = new VideoListItemController(getActivity());

        Bundle details = getActivity().getIntent().getBundleExtra(EXTRA_VIDEO_DETAILS);
        // The job id is looked up inside the bundle extra, not as a direct extra. A missing bundle
        // or a missing id leaves mVideo null, and the fields stay disabled.
        String videoId = details == null ? null : details.getString(GalsalioIntents.EXTRA_JOB_ID);
        if (videoId == null) {
            DefaultLogger.e(TAG, "onCreate - no video id given");
        } else {
            // The callback may arrive before onCreateView, and then the views are still null. In
            // that case onCreateView's updateButtons uses mVideo, but the text is not filled in.
            VideoDatabaseHelper.getVideo(getActivity(), videoId, new VideoDatabaseHelper.IVideoReadCallback() {
                @Override
                public void onVideo(VideoData video) {
                    mVideo = video;
                    // An empty stored title or tag string keeps whatever the field already shows,
                    // such as its hint.
                    if (video != null && mTitleView != null && !TextUtils.isEmpty(video.getTitle())) {
                        mTitleView.setText(video.getTitle());
                    }
                    if (video != null && mTagsView != null && !TextUtils.isEmpty(video.getTags())) {
                        mTagsView.setText(video.getTags());
                    }
                    // The fields are re-evaluated once the video is known, since until then mVideo
                    // was null and the fields were disabled.
                    updateButtons();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onChildCreateView(inflater, container, savedInstanceState);
        // The subclass's layout must contain both ids. A missing id leaves that field null, and it
        // is then skipped everywhere.
        mTitleView = (EditText) view.findViewById(R.id.videodetail_title);
        mTagsView = (EditText) view.findViewById(R.id.videodetail_tags);
        // This runs before the video may have been read, which makes the fields start disabled.
        updateButtons();
        return view;
    }

    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_detail, container, false);
    }

    /**
     * The title and tags can be changed until the video is saved or while nothing is processing.
     */
    protected void updateButtons() {
        // Fields are editable only when the video has been read, nothing is processing, and the
        // video is not saved yet.
        boolean editable = mVideo != null && !mIsProcessing && !mVideo.isSaved();
        if (mTitleView != null) {
            mTitleView.setEnabled(editable);
        }
        if (mTagsView != null) {
            mTagsView.setEnabled(editable);
        }
    }

    /**
     * Kept in the arguments, so it survives the fragment's recreation; set it before the fragment
     * is added.
     */
    public void setButtonMode(int buttonMode) {
        // The existing bundle is reused, so other arguments are kept.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt(ARG_BUTTON_MODE, buttonMode);
        setArguments(args);
    }

    public int getButtonMode() {
        // Returns 0 when no mode was set.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_BUTTON_MODE, 0);
    }

    /**
     * Null until the video has been read from the database.
     */
    public VideoData getVideo() {
        return mVideo;
    }

    public boolean getmIsProcessing() {
        return mIsProcessing;
    }

    public void setmIsProcessing(boolean isProcessing) {
        mIsProcessing = isProcessing;
        updateButtons();
    }

    public boolean isTitleSet() {
        // A title of only spaces counts as not set because it is trimmed first.
        return mTitleView != null && mTitleView.getText().toString().trim().length() > 0;
    }

    /**
     * Writes the entered title and tags to the database and the server. The callback is also
     * answered when nothing changed.
     */
    public void saveTitleAndTags(VideoDatabaseHelper.IVideoWriteCallback callback) {
        // Values are trimmed, so a field of spaces is sent as an empty string. A missing view is
        // sent as null.
        String title = mTitleView == null ? null : mTitleView.getText().toString().trim();
        String tags = mTagsView == null ? null : mTagsView.getText().toString().trim();
        // When editMetadata returns false, it did not take the request. Here the callback is
        // answered with success so the caller always gets one answer.
        if (!mGalsalioVideoController.editMetadata(mVideo, title, tags, callback, null)) {
            callback.onVideoWrite(true);
        }
    }
}
