/*
 * A list card that shows one video with its title, tags, owner, age and like count, plays it in an
 * embedded PreviewVideoView, and passes each button or menu tap to a VideoItemEventHandler that
 * carries out the action. setVideo binds the data: when the object changes it clears per-video
 * state, builds a fresh LikeUnlikeTimer, refreshes the text and the mode-dependent buttons, and
 * reads the current download state from VideoDownloadService. Download progress, like results and
 * playback events come back through the listener and timer callbacks, which update overlays,
 * tooltips and counters. The card and its handler are registered on VideoEventBus only while
 * attached, and a cardFocused flag lets scrolling or unfocus stop playback and cancel sharing.
 */
package com.galsalio.sdk.ui.video.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalio.sdk.R;
import com.galsalio.sdk.cache.extra.ExtendedCircularImageView;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.LikeUnlikeTimer;
import com.galsalio.sdk.controller.VideoFreezeState;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.GalsalioUser;
import com.galsalio.sdk.service.VideoDownloadService;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.sdk.ui.base.PreviewVideoView;
import com.galsalio.sdk.ui.base.VideoViewHelper;
import com.galsalio.sdk.ui.video.controller.SharingDialogController;
import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.ui.video.events.VideoItemEventHandler;
import com.galsalio.sdk.ui.widgets.TooltipTextView;
import com.galsalio.sdk.ui.widgets.GalsalioEditText;
import com.galsalio.sdk.utils.NetworkUtils;
import com.galsalio.sdk.utils.SharedPrefsCounter;
import com.galsalio.sdk.utils.TimeAgo;
import com.galsalio.sdk.utils.UIUtils;
import com.galsalio.sdk.utils.ottoevents.RequestPermissionEvent;
import com.galsalio.sdk.utils.ottoevents.UpdateHeaderEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;
import com.galsalio.sdk.video.VideoDownloadState;
import com.galsalio.sdk.video.loader.VideoDataCache;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Card view that implements four callback interfaces: editor actions save the title,
 * IVideoController.Listener receives playback and download events, LikeUnlikeTimer.Callbacks turns
 * like toggles into handler calls, and VideoItemEventHandlerCallback lets the handler reach back
 * into this view.
 */
public class VideoListItemView extends FrameLayout
        implements TextView.OnEditorActionListener,
                   IVideoController.Listener,
                   LikeUnlikeTimer.Callbacks,
                   VideoItemEventHandler.VideoItemEventHandlerCallback {
    private static final String TAG = DefaultLogger.makeLogTag(VideoListItemView.class);
    /**
     * SharedPrefsCounter keys that count how often the share and clone tooltips were triggered, so
     * each tooltip is shown only while its count is below 2.
     */
    private static final String KEY_PREFS_SHARE_TOOLTIP_COUNT = "KEY_PREFS_SHARE_TOOLTIP_COUNT";
    private static final String KEY_PREFS_CLONE_TOOLTIP_COUNT = "KEY_PREFS_CLONE_TOOLTIP_COUNT";

    /**
     * Currently bound video. It is null until setVideo and again after clearCurrentVideo, and it
     * is compared by object identity, not by id, to decide whether a full rebind is needed.
     */
    private VideoData video;
    private View likeSep;
    /**
     * Rebuilt for every newly bound video object; its callbacks (updateButton, doLike, doUnlike)
     * act on whatever video is bound at that moment.
     */
    private LikeUnlikeTimer mLikeTimer;
    private View cardView;
    private View moreSep;
    private TextView likesView;
    private ExtendedCircularImageView userIcon;
    private TextView timeView;
    private TextView username;
    /**
     * True once the bound video has reported playing, so the view-tracking events fire only on the
     * first play after each binding.
     */
    private boolean mHasVideoBeenPlayed = false;
    /**
     * App type string passed to doAdaptableSharing; it is set only when checkCurrentMode inflates
     * the adaptable share button.
     */
    private String adaptableAppType;
    private View startDownloadOverlay;
    /**
     * Last download percent pushed to the progress bar; retrieveDownloadStatus resets it to 0
     * unless the service reports DOWNLOADING.
     */
    private int mPercent = 0;
    /**
     * Handler that performs the actions (clone, download, like, report, publish and so on) for the
     * bound video; it gets this view as its callback and is registered on VideoEventBus together
     * with the view.
     */
    private VideoItemEventHandler controller = new VideoItemEventHandler(this);
    private FragmentActivity parentActivity;
    private View pubSep;
    private View newSep;
    /**
     * Source label set by the owner of the list; it is handed to each SharingDialogController and
     * to the Localytics view event.
     */
    private String mSource;
    private TooltipTextView cloneTooltip;
    private TooltipTextView shareTooltip;
    private TooltipTextView likeTooltip;
    private TooltipTextView downloadTooltip;
    private TooltipTextView publishTooltip;
    private TooltipTextView reportTooltip;
    private ViewStub adaptableShareBtn;
    /**
     * Frame produced by inflating adaptableShareBtn; it stays null unless checkCurrentMode
     * inflates the stub.
     */
    private FrameLayout inflatedAdaptableShareBtn;
    /**
     * Video tag View
     */
    private TextView mTagView;
    /**
     * Video Title View
     */
    private GalsalioEditText mTitleView;
    /**
     * Holder where the video content is displayed
     */
    private FrameLayout videoHolder;
    /**
     * Video share button
     */
    private ImageButton mBtnShare;
    /**
     * Video new button
     */
    private ImageButton mBtnNew;
    /**
     * Video edit button
     */
    private ImageButton mBtnEdit;
    /**
     * Rows of the more-options dropdown; they are looked up only when moreOptsMenu exists in the
     * layout.
     */
    private LinearLayout mEditOpt;
    /**
     * Video download button
     */
    private ImageButton mBtnDownload;
    /**
     * Video Clone button
     */
    private ImageButton mBtnClone;
    /**
     * Video publish button
     */
    private ImageButton mBtnPublish;
    /**
     * Video follow button
     */
    private ImageButton mBtnFollow;
    /**
     * Video delete button
     */
    private ImageButton mBtnDelete;
    /**
     * Video report button
     */
    private ImageButton mBtnReport;
    /**
     * Video like button
     */
    private ImageButton mBtnLike;
    /**
     * Video more (...) button
     */
    private ImageButton mBtnMore;
    private LinearLayout mCloneOpt;
    private LinearLayout mDwnOpt;
    private LinearLayout mFollowOpt;
    private LinearLayout mDeleteOpt;
    private LinearLayout mReportOpt;
    /**
     * Player controller taken from videoView in initVideoView; it drives playback, freeze state
     * and the local or remote video URL.
     */
    private IVideoController videoController;
    /**
     * Points to the same view as startDownloadOverlay, so tapping the overlay resumes the
     * download.
     */
    private View tapToDownloadBtn; // =start download overlay
    private View downloadingOverlay; // downloading progress
    private String mListCategoryID;
    /**
     * One controller per share action: onShare and onAdaptableShare each replace it,
     * clearCurrentVideo cancels and nulls it, and the download callbacks consult it to see whether
     * a share is waiting on a file.
     */
    SharingDialogController sharingController;
    private PreviewVideoView videoView;

    private TextView publishedTag;

    private TextView privateTag;
    private TextView featuredTag;

    /**
     * Kept non-null: every assignment path turns a null status into NONE, because
     * updateDownloadDialog calls name() on it.
     */
    private VideoDownloadState.Status downloadStatus = VideoDownloadState.Status.NONE;
    /**
     * Consumes every touch by returning true, so taps on the downloading overlay never reach the
     * card or the player beneath it.
     */
    private View.OnTouchListener dummyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private MoreOptsDialog moreOptsMenu;
    /**
     * Assigned in initVideoView, which onFinishInflate calls, and used later for toasts and shared
     * preferences.
     */
    Context context;
    /**
     * Owner built from the display name in setVideoUser; setOwnerIcon reads it to decide whether
     * to show a profile picture.
     */
    private GalsalioUser videoOwner;

    /**
     * The one- and two-argument constructors chain to this one; all view lookups wait until
     * onFinishInflate.
     */
    public VideoListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoListItemView(Context context) {
        this(context, null);
    }

    /**
     * Both the handler and the view subscribe to VideoEventBus only while attached, and the
     * matching unregister happens on detach, so recycled or removed cards stop receiving events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VideoEventBus.get().register(controller);
        VideoEventBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoEventBus.get().unregister(controller);
        VideoEventBus.get().unregister(this);
    }

    /**
     * Looks up every child view, wires the click listeners, then creates the player and finally
     * checks the share mode; checkCurrentMode needs adaptableShareBtn, which is found here first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoHolder = (FrameLayout) findViewById(R.id.video_holder);
        // texts
        mTitleView = (GalsalioEditText) findViewById(R.id.videoTitle);
        mTagView = (TextView) findViewById(R.id.videoTags);

        userIcon = (ExtendedCircularImageView) findViewById(R.id.user_thumbnail_imageview);
        timeView = (TextView) findViewById(R.id.timeAgo);
        likesView = (TextView) findViewById(R.id.numLikes);
        // buttons
        mBtnShare = (ImageButton) findViewById(R.id.btnShare);
        mBtnNew = (ImageButton) findViewById(R.id.btnNew);
        mBtnDownload = (ImageButton) findViewById(R.id.btnDwn);
        mBtnPublish = (ImageButton) findViewById(R.id.btnPublish);
        mBtnMore = (ImageButton) findViewById(R.id.btnMore);
        mBtnEdit = (ImageButton) findViewById(R.id.btnEdit);
        mBtnLike = (ImageButton) findViewById(R.id.btnLike);
        mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);
        mBtnReport = (ImageButton) findViewById(R.id.btnReport);
        mBtnClone = (ImageButton) findViewById(R.id.btnClone);
        mBtnFollow = (ImageButton) findViewById(R.id.btnFollow);

        cardView = findViewById(R.id.card_view);
        username = (TextView) findViewById(R.id.author_username);

        pubSep = findViewById(R.id.sepPubl);
        likeSep = findViewById(R.id.sepLike);
        newSep = findViewById(R.id.sepNew);
        moreSep = findViewById(R.id.sepMore);
        downloadingOverlay = findViewById(R.id.downloading_overlay);
        startDownloadOverlay = findViewById(R.id.start_download_overlay);
        tapToDownloadBtn = startDownloadOverlay;
        cloneTooltip = (TooltipTextView) findViewById(R.id.tooltip_clone);
        shareTooltip = (TooltipTextView) findViewById(R.id.tooltip_share);
        likeTooltip = (TooltipTextView) findViewById(R.id.tooltip_like);
        downloadTooltip = (TooltipTextView) findViewById(R.id.tooltip_download);
        reportTooltip = (TooltipTextView) findViewById(R.id.tooltip_report);

        publishedTag = (TextView) findViewById(R.id.publishedTag);
        privateTag = (TextView) findViewById(R.id.privateTag);
        featuredTag = (TextView) findViewById(R.id.featuredTag);

        adaptableShareBtn = (ViewStub) findViewById((R.id.adaptable_share_btn));

        // All click wiring sits inside this check, so a layout without the moreOptsDropdown gets
        // no button or menu listeners at all, and updateButtons is skipped for it in setVideo as
        // well.
        moreOptsMenu = (MoreOptsDialog) findViewById(R.id.moreOptsDropdown);
        if (moreOptsMenu != null) {
            mEditOpt = (LinearLayout) moreOptsMenu.findViewById(R.id.editMenuOpt);
            mReportOpt = (LinearLayout) moreOptsMenu.findViewById(R.id.reportMenuOpt);
            mCloneOpt = (LinearLayout) moreOptsMenu.findViewById(R.id.cloneMenuOpt);
            mDwnOpt = (LinearLayout) moreOptsMenu.findViewById(R.id.dwnMenuOpt);
            mDeleteOpt = (LinearLayout) moreOptsMenu.findViewById(R.id.deleteMenuOpt);
            mFollowOpt = (LinearLayout) moreOptsMenu.findViewById(R.id.followMenuOpt);
            moreOptsMenu.initVideoOpts();

            mBtnShare.setOnClickListener(btnListener);
            mBtnNew.setOnClickListener(btnListener);
            mBtnDownload.setOnClickListener(btnListener);
            mBtnEdit.setOnClickListener(btnListener);
            mBtnLike.setOnClickListener(btnListener);
            mBtnDelete.setOnClickListener(btnListener);
            mBtnReport.setOnClickListener(btnListener);
            mBtnFollow.setOnClickListener(btnListener);
            tapToDownloadBtn.setOnClickListener(btnListener);
            adaptableShareBtn.setOnClickListener(btnListener);
            mBtnPublish.setOnClickListener(btnListener);
            mBtnMore.setOnClickListener(btnListener);
            // add listeners for edit, download, delete...
            mEditOpt.setOnClickListener(btnListener);
            mReportOpt.setOnClickListener(btnListener);
            mCloneOpt.setOnClickListener(btnListener);
            mDwnOpt.setOnClickListener(btnListener);
            mDeleteOpt.setOnClickListener(btnListener);
            mFollowOpt.setOnClickListener(btnListener);
            mBtnClone.setOnClickListener(btnListener);
            publishedTag.setOnClickListener(btnListener);
            cardView.setOnClickListener(btnListener);
            username.setOnClickListener(btnListener);
            privateTag.setOnClickListener(btnListener);

            // Enter or IME Done in the title field saves the edited title through onEditorAction.
            mTitleView.setOnEditorActionListener(this);
            // prevent clicks going through
            downloadingOverlay.setOnTouchListener(dummyTouchListener);
        }

        // Runs whether or not the menu exists, so the player and its listener are always set up.
        initVideoView(getContext());

        checkCurrentMode();
    }

    /**
     * Shared click router. The checks are separate ifs, not an else-chain, so a view matching
     * several groups would run each matching action; several views map to one action, for example
     * mBtnNew, mCloneOpt and mBtnClone all clone.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBtnShare) {
                onShare();
            }
            if (v == inflatedAdaptableShareBtn) {
                onAdaptableShare();
            }
            if (v == mBtnLike) {
                onLike();
            }
            if (v == tapToDownloadBtn) {
                resumeDownload();
            }
            // Both the publish button and the published or private tag open the publish dialog.
            if (v == mBtnPublish || v == publishedTag || v == privateTag) {
                onPublish();
            }
            if (v == mBtnNew || v == mCloneOpt || v == mBtnClone) {
                onDuplicate();
            }
            if (v == mBtnDownload || v == mDwnOpt) {
                onDownload();
            }
            if (v == mBtnDelete || v == mDeleteOpt) {
                onDelete();
            }
            if (v == mBtnReport || v == mReportOpt) {
                onReport();
            }
            if ((v == mBtnFollow || v == mFollowOpt)) {
                if (v == username) {
                    onUsername();
                }
            }

            // Tapping More toggles the dropdown, and any other routed tap closes it.
            if (v == mBtnMore) {
                onMoreOptions();
            } else {
                if (moreOptsMenu != null) {
                    //If the user clicked anywhere else close the more options dialog
                    moreOptsMenu.closeMoreOptsDialog();
                }
            }
        }
    };


    //<editor-fold desc="Video Source management">
    private void onUsername() {
    }

    /**
     * When the referral tracker reports the share flow for ShareApp.FACEBOOK_MESSENGER, this
     * inflates the stub with its button layout, records the app type and wires the inflated frame
     * to btnListener. Otherwise the stub stays uninflated and inflatedAdaptableShareBtn stays
     * null. A ViewStub can be inflated only once, and here it is called only from onFinishInflate.
     */
    private void checkCurrentMode() {
        if (GalsalioContext.getInstance().getReferralTracker().isUsingShareFlow(ShareApp.FACEBOOK_MESSENGER)) {
            adaptableShareBtn.setLayoutResource(R.layout.messenger_button_send_blue_large);
            adaptableShareBtn.inflate();
            adaptableAppType = ShareApp.FACEBOOK_MESSENGER.toString();

            inflatedAdaptableShareBtn = (FrameLayout) findViewById(R.id.adaptable_share_btn_stub);
            inflatedAdaptableShareBtn.setOnClickListener(btnListener);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Video View Management">
    private void initVideoView(Context context) {
        this.context = context;

        if (videoView == null) {
            videoView = VideoViewHelper.addVideoViewToHolder(videoHolder, context);
        }
        videoController = videoView.getController();
        videoController.setVideoListener(this);
        videoView.enableFullscreen(true);
        videoView.setFullscreenListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onFullscreen();
            }
        });
    }

    /**
     * Turns off the player's fullscreen button, for example when the card is already shown in a
     * fullscreen context.
     */
    public void disableFullScreen() {
        videoView.enableFullscreen(false);
    }

    /**
     * Resets all per-video state before another video is bound. The like timer is finished while
     * video still refers to the old object, so any callback it may trigger sees that video;
     * tooltips are hidden, a pending share is cancelled, and the handler is detached from the
     * video.
     */
    private void clearCurrentVideo() {
        downloadStatus = VideoDownloadState.Status.NONE;
        if (mLikeTimer != null) {
            mLikeTimer.finishUp();
        }

        // The five tooltips come from the same layout, so the clone tooltip alone is checked as a
        // guard for all of them.
        if (cloneTooltip != null) {
            cloneTooltip.hideImmediately();
            shareTooltip.hideImmediately();
            likeTooltip.hideImmediately();
            downloadTooltip.hideImmediately();
            reportTooltip.hideImmediately();
        }

        if (sharingController != null) {
            sharingController.cancelSharing();
            sharingController = null;
        }
        mHasVideoBeenPlayed = false;
        controller.setVideo(null, null);
        video = null;
    }
    //</editor-fold>

    //<editor-fold desc="Video initialization">
    public void setVideo(VideoData video, String listCategoryID, FragmentActivity parentActivity) {
        if (video == null) {
            DefaultLogger.e(TAG, "setVideo video is null");
            return;
        }

        // new video
        if (this.video == null) {
            DefaultLogger.i(TAG, "setVideo old=null title=" + video.getTitle());
        } else {
            DefaultLogger.i(TAG, String.format("setVideo - equal?=%b ids_equal=%b title=%s user=%b published=%b",
                                               (video == this.video), this.video.getId().equals(video.getId()), video.getTitle(), video.isCreatedOnDevice(), video.isPublished()));
        }
        mListCategoryID = listCategoryID;
        // Identity check: when a list rebinds the very same VideoData instance, the in-progress
        // like timer is kept instead of being reset.
        if (this.video != video) {
            clearCurrentVideo();
            this.video = video;
            mLikeTimer = new LikeUnlikeTimer(this);
            mLikeTimer.reset(video.isLiked());
            updateVideoInfo();
        } else {
            mLikeTimer.setStoredValue(video.isLiked());
        }

        controller.setVideo(video, mListCategoryID);
        videoController.setCreatedOnDevice(video.isCreatedOnDevice());
        this.parentActivity = parentActivity;

        // Always re-reads the service state, since a download may have started or finished while
        // the card showed another video.
        retrieveDownloadStatus();
        if (moreOptsMenu != null) {
            updateButtons();
            moreOptsMenu.populateMoreOptsMenu(video);
        }
    }

    /**
     * Derives the card mode from two flags: a video not created on the device is COMMUNITY; a
     * device video is USER_PUBLISHED when published and PRIVATE otherwise.
     */
    public static CardDisplayMode getDisplayMode(VideoData video) {
        CardDisplayMode mode = CardDisplayMode.COMMUNITY;
        if (video.isCreatedOnDevice()) {
            if (video.isPublished()) {
                mode = CardDisplayMode.USER_PUBLISHED;
            } else {
                mode = CardDisplayMode.PRIVATE;
            }
        }
        return mode;
    }

    /**
     * Applies the mode-dependent visibility, then the like, publish and report selection states
     * and the like count; it does nothing when no video is bound.
     */
    private void updateButtons() {
        if (video == null)
            return;

        updateDisplayMode();

        mBtnLike.setSelected(video.isLiked());
        mBtnPublish.setSelected(video.isPublished());
        mBtnReport.setSelected(video.isUserReported());
        updateNumLikes(video);
    }

    public enum CardDisplayMode {
        PRIVATE, USER_PUBLISHED, COMMUNITY
    }

    /**
     * Shows or hides the controls for the current mode. PRIVATE shows publish and the private tag
     * and hides likes; USER_PUBLISHED shows publish, the published tag and the count but disables
     * liking; COMMUNITY shows like and the count. Only the two own-video modes make the title
     * editable.
     */
    private void updateDisplayMode() {
        CardDisplayMode mode = getDisplayMode(video);

        boolean isPrivate = (mode == CardDisplayMode.PRIVATE);
        boolean isUserPublished = (mode == CardDisplayMode.USER_PUBLISHED);
        boolean isCommunity = (mode == CardDisplayMode.COMMUNITY);
        // Read from the current tag text, so updateTags must run before this (updateVideoInfo does
        // so in setVideo before updateButtons).
        boolean noTag = ((mTagView.getText().length() == 0) || mTagView.getText().toString().trim().isEmpty());

        try {
            CharStory story = GalsalioContext.getInstance().getContentModel().storiesMap.get(video.getStoryId());

            if (story != null) {
                story.isFeatured();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        setVisibleOrGone(pubSep, (isPrivate || isUserPublished));
        setVisibleOrGone(mBtnPublish, (isPrivate || isUserPublished));
        setVisibleOrGone(publishedTag, isUserPublished);
        setVisibleOrGone(privateTag, isPrivate);
        setVisibleOrGone(featuredTag, video.isAdvertised());

        setVisibleOrGone(likeSep, isCommunity);
        setVisibleOrGone(mBtnLike, isCommunity);
        setVisibleOrGone(likesView, (isUserPublished || isCommunity));

        setVisibleOrGone(newSep, true);
        setVisibleOrGone(mBtnNew, true);


        // Community cards always show the tag row; a user-published card shows it only when it has
        // tag text; private cards never do.
        setVisibleOrGone(mTagView, ((!noTag && isUserPublished) || isCommunity));

        // Owners cannot like their own published video, though the button stays visible only in
        // COMMUNITY mode anyway.
        mBtnLike.setEnabled(!isUserPublished);

        // move like timer bubble
        int marginLikeTooltipPx = (int) getResources().getDimension(R.dimen.z2_vl_like_counter_margin_left_public_video);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) likeTooltip.getLayoutParams();
        params.setMargins(marginLikeTooltipPx, 0, 0, (int) getResources().getDimension(R.dimen.z2_vl_item_tooltip_margin_bottom));
        likeTooltip.setLayoutParams(params);

        mTitleView.setFocusable((isPrivate || isUserPublished));
        mTitleView.setFocusableInTouchMode((isPrivate || isUserPublished));
        mTitleView.setClickable((isPrivate || isUserPublished));
    }

    /**
     * GONE removes the view from layout; setVisible below uses INVISIBLE so the overlays keep
     * their space. Both ignore a null view.
     */
    private void setVisibleOrGone(View view, boolean show) {
        if (view != null)
            view.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    private void setVisible(View v, boolean show) {
        if (v != null)
            v.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public IVideoController getVideoController() {
        return videoController;
    }

    /**
     * Asks the download service for this video's status by id; null becomes NONE, and the percent
     * is fetched only while DOWNLOADING, otherwise it is reset to 0, before the overlays are
     * redrawn.
     */
    private void retrieveDownloadStatus() {
        downloadStatus = VideoDownloadService.getDownloadStateFromService(video.getId());
        DefaultLogger.d(TAG, "setFragmentInterface - downloadState=" + downloadStatus);
        if (downloadStatus == null) {
            downloadStatus = VideoDownloadState.Status.NONE;
        }

        if (downloadStatus == VideoDownloadState.Status.DOWNLOADING) {
            mPercent = VideoDownloadService.getDownloadPercentFromService(video.getId());
        } else {
            mPercent = 0;
        }
        updateDownloadDialog();
    }

    /**
     * Status pushed by the download pipeline; null is normalized to NONE before the overlays are
     * redrawn.
     */
    @Override
    public void setDownloadState(VideoDownloadState.Status state) {
        DefaultLogger.d(TAG, "setDownloadState - " + state);
        downloadStatus = state;
        if (downloadStatus == null) {
            downloadStatus = VideoDownloadState.Status.NONE;
        }
        updateDownloadDialog();
    }

    @Override
    public void setDownloadProgress(int percent) {
        mPercent = percent;
        updateDownloadDialog();
    }

    /**
     * Called when the file is saved: the URI is stored on the video, the player is pointed at the
     * local file, overlays and buttons are refreshed (the download button becomes selected), a
     * share waiting on the file is notified, and then a tooltip or toast confirms. A video must be
     * bound, since video is dereferenced first.
     */
    @Override
    public void setDownloadedLocalUri(String localUri) {
        video.setLocalUriStr(localUri);
        if (videoController != null)
            videoController.setVideoUrl(localUri);
        updateDownloadDialog();
        updateButtons();
        DefaultLogger.d(TAG, "qwerq setDownloadedLocalUri - " + localUri);

        if (sharingController != null) {
            sharingController.notifyDownloadComplete();

        }
        showDownloadedTooltip();
    }

    /**
     * Same referral-tracker test as checkCurrentMode, used here to choose between a tooltip and a
     * toast.
     */
    private boolean isInsideCustomShareFlow() {
        return GalsalioContext.getInstance().getReferralTracker().isUsingShareFlow(ShareApp.FACEBOOK_MESSENGER);
    }

    /**
     * Published videos outside the custom share flow get the download tooltip; all other cases get
     * a short success toast.
     */
    private void showDownloadedTooltip() {
        if (video.isPublished() && (!isInsideCustomShareFlow())) {
            downloadTooltip.show();
        } else {
            Toast.makeText(getContext(), R.string.galsalio_toast_download_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignored when no parent activity is bound. A null error is resolved from connectivity
     * (VIDEO_DOWNLOAD_FAIL when the network is up, START_NO_CONNECTION when it is down). If a
     * share was waiting on this download and can fall back to a link, the link dialog replaces the
     * error dialog.
     */
    @Override
    public void onDownloadError(String videoId, ErrorMessage error) {
        if (parentActivity != null) {
            if (error == null) {
                if (NetworkUtils.isNetworkAvailable(parentActivity)) {
                    error = ErrorMessage.VIDEO_DOWNLOAD_FAIL;
                } else {
                    error = ErrorMessage.START_NO_CONNECTION;
                }
            }

            if (shouldShareLinkIfDownloadFails())
                showShareAsLinkInsteadDialog();
            else {
                error.getDialog(parentActivity).show();
            }
        }
    }

    /**
     * True only when a sharing controller exists, is waiting for the download, and reports it can
     * share a link instead.
     */
    private boolean shouldShareLinkIfDownloadFails() {
        boolean canShareLink = false;
        if (sharingController != null) {
            DefaultLogger.d(TAG, "shouldShareLinkIfDownloadFails - " + sharingController.isWaitingForDownload());
            if (sharingController.isWaitingForDownload()) {
                canShareLink = sharingController.canShareAsLinkInstead();
                DefaultLogger.d(TAG, "can share link if download fails - " + canShareLink);
            }
        }
        return canShareLink;
    }

    /**
     * Dialog built from VIDEO_DOWNLOAD_FOR_SHARE_FAIL without buttons. OK shares a link and Cancel
     * reports the cancelled download; both re-check sharingController because clearCurrentVideo
     * may null it before the user answers.
     */
    private void showShareAsLinkInsteadDialog() {
        DefaultLogger.d(TAG, "showShareAsLinkInsteadDialog");
        AlertDialog.Builder dialog = ErrorMessage.VIDEO_DOWNLOAD_FOR_SHARE_FAIL.getDialogNoButton(parentActivity);
        dialog.setPositiveButton(ErrorMessage.DEFAULT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sharingController != null) {
                    sharingController.shareAsLinkAfterDownloadFailed();
                }
            }
        });
        dialog.setNegativeButton(R.string.galsalio_general_cancelbutton_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sharingController != null) {
                    sharingController.notifyDownloadCancelled();
                }
            }
        });
        dialog.show();
    }

    //</editor-fold>

    //<editor-fold desc="Permissions">
    private boolean needsWriteStoragePermissions() {
        return !AppPermissions.hasPermissions(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    //</editor-fold>

    //<editor-fold desc="Pre-share processing">
    public long getTimeUntilLinkExpired() {
        long timeAvailable = 14L * 24L * 60L * 60L * 1000L; // 14 days
        long timeElapsed = System.currentTimeMillis() - video.getTimeCreated();
        return Math.max(timeAvailable - timeElapsed, 0L);
    }

    /**
     * Permission is checked first and the action is not retried afterwards. The local availability
     * flags feed only the log line; a new SharingDialogController replaces any earlier one and
     * shows its list, and setShareFocus marks the card focused so scrolling or unfocus can cancel
     * the share.
     */
    private void onShare() {
        if (video != null) {
            if (needsWriteStoragePermissions()) {
                GalsalioContext.getInstance().getBusInstance().post(new RequestPermissionEvent(RequestPermissionEvent.Type.WRITE_STORAGE, VideoListItemView.class.getName()));
                return;
            }

            long expiryTime = getTimeUntilLinkExpired();
            boolean isShareFileAvailable = video.isDownloadComplete();
            boolean isShareLinkAvailable = video.isPublished() || (expiryTime > 0);

            DefaultLogger.i(TAG, "onShare - file available=" + isShareFileAvailable + " link available=" + isShareLinkAvailable + "  link time left=" + expiryTime);

            sharingController = new SharingDialogController(parentActivity, video, mSource);
            sharingController.showListDialog();
            setShareFocus();
        }
    }

    /**
     * Share path for the inflated adaptable button: it goes straight to doAdaptableSharing with
     * adaptableAppType, without the permission check or the focus change done by onShare.
     */
    public void onAdaptableShare() {
        if (video != null) {
            long expiryTime = getTimeUntilLinkExpired();
            boolean isShareFileAvailable = video.isDownloadComplete();
            boolean isShareLinkAvailable = video.isPublished() || (expiryTime > 0);

            DefaultLogger.i(TAG, "onAdaptableShare - file available=" + isShareFileAvailable + " link available=" + isShareLinkAvailable + "  link time left=" + expiryTime);

            sharingController = new SharingDialogController(parentActivity, video, mSource);
            sharingController.doAdaptableSharing(adaptableAppType);
        }
    }

    /**
     * The clone tooltip appears on the first two successful shares only. The counter moves on
     * success alone: count 0 shows it and becomes 1, count 1 shows it and becomes 2, count 2 no
     * longer shows it.
     */
    @Override
    public void onShareResponse(boolean success) {

        SharedPrefsCounter counter = new SharedPrefsCounter(getContext(), KEY_PREFS_CLONE_TOOLTIP_COUNT);
        int count = counter.get();
        DefaultLogger.i(TAG, "onShareResponse - " + success + " - count=" + count);
        if (success) {

            if (count < 2) {
                cloneTooltip.show();
            }
            counter.increment();
        }
    }

    public SharingDialogController getSharingController() {
        return sharingController;
    }
    //</editor-fold>

    //<editor-fold desc="Video duplication">
    private void onDuplicate() {
        controller.cloneVideo();
    }
    //</editor-fold>

    //<editor-fold desc="More options dialog">
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onMoreOptions() {
        if (moreOptsMenu != null) {
            moreOptsMenu.toggleDialogVisibility();
            setMoreOptsFocused();
        }
    }
    //</editor-fold>

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            // hide virtual keyboard
            DefaultLogger.i(TAG, "onEditorAction - enter pressed - " + actionId + " / " + event);
            saveTitle();
            handled = true;
        }
        return handled;
    }

    /**
     * Sends the text to the handler only when a video is bound, but always drops focus, hides the
     * cursor and composing text, and closes the keyboard when an activity is known.
     */
    public void saveTitle() {
        if ((controller != null) && (video != null)) {
            controller.editTitle(mTitleView.getText().toString());
        }
        mTitleView.clearFocus();
        mTitleView.setCursorVisible(false);
        mTitleView.clearComposingText();
        if (parentActivity != null)
            UIUtils.closeKeyBoard(parentActivity);
    }

    // actions in dialogs
    protected void onDownload() {
        if (video == null)
            return;

        if (needsWriteStoragePermissions()) {
            GalsalioContext.getInstance().getBusInstance().post(new RequestPermissionEvent(RequestPermissionEvent.Type.WRITE_STORAGE, VideoListItemView.class.getName()));
            return;
        }

        // check if video exists on device
        if (mBtnDownload.isSelected()) {
            Toast.makeText(context, getResources().getString(R.string.galsalio_toast_already_downloaded), Toast.LENGTH_LONG).show();
        } else {
            downloadStatus = VideoDownloadState.Status.QUEUED;
            GalsalioContext.tracker().trackAdjust(AdjustEvent.DOWNLOAD(video));

            controller.downloadVideo();
            updateDownloadDialog();
        }
    }

    /**
     * Reached from the start-download overlay; like onDownload it marks the status QUEUED first so
     * the overlay switches at once.
     */
    protected void resumeDownload() {
        if (needsWriteStoragePermissions()) {
            GalsalioContext.getInstance().getBusInstance().post(new RequestPermissionEvent(RequestPermissionEvent.Type.WRITE_STORAGE, VideoListItemView.class.getName()));
            return;
        }
        downloadStatus = VideoDownloadState.Status.QUEUED;
        controller.resumeDownload();
        updateDownloadDialog();
    }

    /**
     * The timer decides when to call doLike or doUnlike, and updateButton updates the UI.
     */
    protected void onLike() {
        mLikeTimer.toggle();
    }

    protected void onDelete() {
        if (needsWriteStoragePermissions()) {
            GalsalioContext.getInstance().getBusInstance().post(new RequestPermissionEvent(RequestPermissionEvent.Type.WRITE_STORAGE, VideoListItemView.class.getName()));
            return;
        }
        controller.showDeleteDialog();
    }

    protected void onPublish() {
        if (video != null) {
            controller.openPublishDialog();
        }
    }

    /**
     * Already reported videos only get a toast. Otherwise the report button is selected before the
     * request completes, and the tooltip confirms it.
     */
    protected void onReport() {
        if (video != null) {
            if (video.isUserReported()) {
                Toast.makeText(context, getResources().getString(R.string.galsalio_toast_already_reported), Toast.LENGTH_LONG).show();
            } else if (controller != null) {
                mBtnReport.setSelected(true);
                controller.reportVideo();
                reportTooltip.show();
            }
        }
    }

    /**
     * Passes the player's freeze state so fullscreen can continue from the same point.
     */
    private void onFullscreen() {
        controller.showFullscreen(videoController.getFreezeState());
    }

    // implements LikeUnlikeTimer.Callbacks

    @Override
    public void updateButton(boolean isLiked) {
        mBtnLike.setSelected(isLiked);
        video.setLiked(isLiked);
        updateNumLikes(video);
    }

    /**
     * Sends the like through the handler and posts header updates (+1 like, 0 videos); exceptions
     * from posting are only logged.
     */
    @Override
    public void doLike() {
        if ((controller != null) && (video != null)) {
            controller.likeVideo();
            likeTooltip.show();

            // Used for announcing changes in the number of liked videos
            try {
                GalsalioContext.getInstance().getBusInstance().post(new UpdateHeaderEvent(UpdateHeaderEvent.EventType.UPDATE_LIKE, 1));
                GalsalioContext.getInstance().getBusInstance().post(new UpdateHeaderEvent(UpdateHeaderEvent.EventType.UPDATE_VIDEOS, 0));
            } catch (Exception ex) {
                DefaultLogger.d(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Counterpart of doLike, posting a -1 like update for the header.
     */
    @Override
    public void doUnlike() {
        if ((controller != null) && (video != null)) {
            controller.unlikeVideo();
        }

        // Used for announcing changes in the number of liked videos
        try {
            GalsalioContext.getInstance().getBusInstance().post(new UpdateHeaderEvent(UpdateHeaderEvent.EventType.UPDATE_LIKE, -1));
            GalsalioContext.getInstance().getBusInstance().post(new UpdateHeaderEvent(UpdateHeaderEvent.EventType.UPDATE_VIDEOS, 0));
        } catch (Exception ex) {
            DefaultLogger.d(TAG, ex.getMessage());
        }
    }

    /**
     * Server results go back to the timer, which compares them with the value it expected.
     */
    @Override
    public void onVideoLiked(boolean success) {
        mLikeTimer.onLiked(success);
    }

    @Override
    public void onVideoUnliked(boolean success) {
        mLikeTimer.onUnliked(success);
    }

    //<editor-fold desc="Data management">
    private synchronized void updateVideoInfo() {
        if (videoView != null) {
            videoView.setThumbnailBackground(video.getThumbBackground());
            videoView.setmThumbnailCharacter(video.getThumbCharacter());
        }

        videoController.restoreFreezeState(new VideoFreezeState(video));

        // Same view as mTitleView, looked up again by id.
        TextView titleView = (TextView) findViewById(R.id.videoTitle);

        String title = video.getTitle();
        // A null, empty or literal "null" title (case and surrounding spaces ignored, so "  NULL "
        // matches) falls back to the default title string.
        if ((title == null) || title.isEmpty() || title.trim().equalsIgnoreCase("null")) {
            title = getContext().getString(R.string.z2_videodetail_default_title);
        }

        titleView.setText(title);

        if (timeView != null) {
            timeView.setText(getTimePlaceStr(video));
            setVideoUser();
            updateNumLikes(video);
            updateTags(video);

        }
    }

    /**
     * Private device videos show no count. Otherwise a negative count shows as 0, and the number
     * is formatted with the default locale's grouping, so 1234 becomes "1,234" followed by the
     * likes label in an English locale.
     */
    private void updateNumLikes(VideoData video) {
        if ((video.isCreatedOnDevice() && !video.isPublished())) {
            likesView.setText("");
        } else {
            int numLikes = 0;
            if (video.getNumLikes() > 0)
                numLikes = video.getNumLikes();
            String strNumlikes = NumberFormat.getInstance(Locale.getDefault()).format(numLikes);

            strNumlikes = strNumlikes + " " + getResources().getString(R.string.galsalio_user_profile_number_likes);

            likesView.setText(strNumlikes);
        }
    }

    /**
     * Private device videos get empty tags; others get the video's tag text with
     * LinkMovementMethod so links in it respond to taps. Empty text hides the row here, though
     * updateDisplayMode may set visibility again afterwards.
     */
    private void updateTags(VideoData video) {
        if (video.isCreatedOnDevice() && !video.isPublished()) {
            mTagView.setText("");
        } else {
            mTagView.setText(video.getTags());
            mTagView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (mTagView.getText().length() == 0 || mTagView.getText().toString().isEmpty())
            mTagView.setVisibility(View.GONE);

    }

    /**
     * True only when the video cache exists, the video's category is found, and that category has
     * allowPublish false; a missing cache or category gives false.
     */
    private boolean isPublishedByGalsalio() {
        // An item is published by galsalio when it
        // is on a category without publish enabled

        VideoDataCache videoCache = GalsalioContext.getInstance().getVideoCache();

        return videoCache != null
                && videoCache.getCategoryById(video.getCategoryId()) != null
                && (!videoCache.getCategoryById(video.getCategoryId()).allowPublish);
    }

    /**
     * Builds the owner from the display name and colors it brand when it equals the lowercased
     * R.string.Galsalio, secondary otherwise. Names longer than 20 characters are cut to 20 plus
     * an ellipsis, so a 25-character name shows as 21 characters. The owner icon is set either
     * way.
     */
    private void setVideoUser() {
        String uName = retrieveUsername();

        videoOwner = new GalsalioUser(uName);

        if (username != null && uName != null) {
            if (uName.equals(getResources().getString(R.string.Galsalio).toLowerCase())) {
                username.setTextColor(getResources().getColor(R.color.accent_brand));
            } else {
                username.setTextColor(getResources().getColor(R.color.accent_secondary));
            }

            if (uName.length() > 20) {
                uName = uName.substring(0, 20) + "\u2026";
            }

            username.setText(uName);
        }

        setOwnerIcon();
    }

    /**
     * Only COMMUNITY cards get a name: the video's user name, or "galsalio" for items in a
     * category without publishing. Own videos return "", which setVideoUser still writes to the
     * label.
     */
    private String retrieveUsername() {
        boolean isGalsalioVideo = isPublishedByGalsalio();
        String uName = "";

        switch (getDisplayMode(video)) {
        case COMMUNITY:
            if (!isGalsalioVideo) {
                uName = video.getUserName();
            } else {
                uName = "galsalio";
            }
            break;
        }
        return uName;
    }

    /**
     * A logged-in owner gets a profile picture loaded from a base URL kept in shared preferences
     * (with a built-in default), with the default picture for loading and errors; otherwise the
     * icon is hidden. Taps on it go to onUsername.
     */
    private void setOwnerIcon() {
        if (videoOwner != null) {
            if (videoOwner.isLoggedIn()) {
                userIcon.setVisibility(VISIBLE);
                SharedPreferences pref = GalsalioContext.config().getSharedPrefs(context);

                if (pref != null) {
                    String baseURL = pref.getString("USER_ICON_BASE_URL_TAG", "http://cdn.example/propic?u=");

                    userIcon.clearImage();
                    userIcon.setErrorImageResId(R.drawable.z_up_defaultpic);
                    userIcon.setDefaultImageResId(R.drawable.z_up_defaultpic);
                    userIcon.setImageUrl(videoOwner.getProfilePictureUrl(baseURL), true);
                }
            } else {
                userIcon.setVisibility(GONE);
            }

            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUsername();
                }
            });
            DefaultLogger.d(TAG, "User icon has been set successfully");

        }
    }

    /**
     * Builds the age line: when a creation time exists, the time-ago text (publish date for
     * published videos, creation time otherwise) is uppercased; entries are joined with " · ". A
     * zero or negative creation time, or a null video, gives "".
     */
    private String getTimePlaceStr(VideoData video) {
        String text;
        if (video == null) {
            DefaultLogger.w(TAG, "getTimePlaceStr - null video");
            text = "";
        } else {
            List<String> strs = new ArrayList<String>(3);

            if (video.getTimeCreated() > 0) {
                long time = video.isPublished() ? video.getPublishDate() : video.getTimeCreated();
                strs.add(TimeAgo.getTimeAgo(time, getContext()).toUpperCase());
            }

            text = TextUtils.join(" \u00b7 ", strs);
        }
        return text;
    }

    private boolean isValidStr(String s) {
        boolean valid = false;
        if (s != null) {
            s = s.trim();
            if (!s.isEmpty() && !s.equals("null")) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Redraws everything that depends on the download state combined from the video and
     * downloadStatus; both must be non-null. DOWNLOADING and PREPARING show the progress overlay
     * (with pre-share text when a share waits on it), READY_TO_DOWNLOAD on own videos shows the
     * start overlay, and the player is disabled while either overlay is shown.
     */
    private void updateDownloadDialog() {
        int state = VideoDownloadState.getDownloadState(video, downloadStatus);
        DefaultLogger.d(TAG, String.format("updateDownloadDialog %s downloaded=%b saved=%b hasFinal=%b downloading=%s state=%d",
                video.getTitle(), video.isDownloadComplete(), video.isSaved(), video.hasFinalVideoUrl(), downloadStatus.name(), state));
        boolean isProcessing = (state == VideoDownloadState.STATE_DOWNLOADING) || (state == VideoDownloadState.STATE_PREPARING);

        setVisible(downloadingOverlay, isProcessing);
        if (isProcessing) {
            TextView downloadingOverlayMessage = (TextView) downloadingOverlay.findViewById(R.id.progress_details);

            if (sharingController != null && sharingController.isWaitingForDownload()) {

                downloadingOverlayMessage.setText(R.string.z2_video_download_preshare);
            } else {
                downloadingOverlayMessage.setText(R.string.z2_video_download_downloading);
            }
        }

        boolean isReadyToDownload = (state == VideoDownloadState.STATE_READY_TO_DOWNLOAD) && video.isCreatedOnDevice();

        setVisible(startDownloadOverlay, isReadyToDownload);

        // enable download button
        boolean isDownloadEnabled = (state == VideoDownloadState.STATE_NOT_SAVED) || (state == VideoDownloadState.STATE_READY_TO_DOWNLOAD);
        if (mBtnDownload != null) {
            mBtnDownload.setSelected(!isDownloadEnabled);
        }

        videoView.setEnabled(!isProcessing && !isReadyToDownload);

        // Only an active download shows a percent and a tappable cancel button; during PREPARING
        // the cancel button is hidden but keeps its space.
        if (state == VideoDownloadState.STATE_DOWNLOADING) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            if (progressBar != null)
                progressBar.setProgress(mPercent);

            View cancelBtn = findViewById(R.id.upload_cancel_btn);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(cancelDelegate);
        } else if (state == VideoDownloadState.STATE_PREPARING) {
            View cancelBtn = findViewById(R.id.upload_cancel_btn);
            cancelBtn.setVisibility(View.INVISIBLE);

        }
    }

    private OnClickListener cancelDelegate = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelDownload();
        }
    };

    /**
     * When a share was waiting on this download, the link-instead dialog is offered before the
     * cancel intent is sent to VideoDownloadService.
     */
    private void cancelDownload() {
        DefaultLogger.i(TAG, "cancelDownload");

        if (shouldShareLinkIfDownloadFails()) {
            showShareAsLinkInsteadDialog();
        }

        Intent intent = VideoDownloadService.getCancelIntent(getContext(), video);
        getContext().startService(intent);
    }
    //</editor-fold>

    //<editor-fold desc="Focus Management">

    private boolean cardFocused = false;

    /**
     * Music apps are stopped only on the change from unfocused to focused, not on every play
     * event.
     */
    private void setPlayingFocus() {
        if (!cardFocused) {
            // something else had focus, pause music apps
            controller.stopMusicApps();
        }
        cardFocused = true;
        controller.setFocused();
    }

    private void setShareFocus() {
        cardFocused = true;
        controller.setFocused();
    }

    private void setMoreOptsFocused() {
        cardFocused = true;
        controller.setFocused();
    }

    /**
     * Playback stops and a pending share is cancelled only if the card held focus; the dropdown is
     * closed in every case.
     */
    @Override
    public void unfocus() {
        if (cardFocused) {
            if (sharingController != null) {
                sharingController.cancelSharing();
            }
            getVideoController().stopVideo();
            cardFocused = false;
        }
        if (moreOptsMenu != null) {
            moreOptsMenu.closeMoreOptsDialog();
        }
    }

    /**
     * While focused, each scroll closes any open share dialog, and the card gives up focus once it
     * is no longer shown on screen.
     */
    @Override
    public void onScroll() {
        if (cardFocused) {

            if (sharingController != null) {
                // cancel any spare dialogs
                sharingController.closeCurrentDialog();
            }
            if (!isShown()) {
                unfocus();
            }
        }
    }

    @Override
    public void onTouch() {
    }

    /////// Video View controller
    @Override
    public void onVideoLoading() {
        // Loading counts as playing for focus, so music apps pause as soon as the player starts
        // loading.
        setPlayingFocus();
    }

    @Override
    public void onVideoLoaded() {
    }

    /**
     * Tracking events fire only on the first play after binding, and onVideoPlayPressed gets true
     * just for that first play. If the video has no local URI while the button says downloaded,
     * the overlays are redrawn from the current state.
     */
    @Override
    public void onVideoPlaying() {
        if (!mHasVideoBeenPlayed) {
            GalsalioContext.tracker().trackAdjust(AdjustEvent.VIEW(video, video.catStringID));
            GalsalioContext.tracker().trackLocalytics(LocalyticsEvent.VIEW(video, mSource));
        }

        setPlayingFocus();
        controller.onVideoPlayPressed(!mHasVideoBeenPlayed);
        mHasVideoBeenPlayed = true;
        // If the file does not exist
        if (video.getLocalUriStr() == null && mBtnDownload.isSelected()) {
            DefaultLogger.w(TAG, "Verifying download state ... has this video been deleted from the gallery?");
            updateDownloadDialog();
        }
    }

    @Override
    public void onVideoPaused() {
    }

    /**
     * Only plays that reach the end count. The share tooltip shows while the count is below 2, and
     * the counter moves on every completed play, so the third completion onwards shows nothing.
     */
    @Override
    public void onVideoStopped(boolean endReached) {
        DefaultLogger.d(TAG, "onVideoStopped - endReached=" + endReached);
        if (endReached) {
            SharedPrefsCounter counter = new SharedPrefsCounter(getContext(), KEY_PREFS_SHARE_TOOLTIP_COUNT);
            int count = counter.get();
            DefaultLogger.d(TAG, "onVideoStopped -- count=" + count);
            if (count < 2 && shareTooltip != null) {
                shareTooltip.show();
            }
            counter.increment();
        }
    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onVideoProgress(int current, int total) {
        // unused
    }

    @Override
    public void onVideoBufferingStarted() {
    }

    @Override
    public void onVideoBufferingEnded() {
    }

    //</editor-fold>

    //<editor-fold desc="Clean Up">
    public void recycleView() {
        if (mTitleView != null) {
            mTitleView.clearFocus();
            mTitleView.setCursorVisible(false);
        }

        if (moreOptsMenu != null) {
            moreOptsMenu.closeMoreOptsDialog();
        }

        if (videoView != null) {
            videoView.stopPlayBack();
        }

    }
    //</editor-fold>

    private void onTagSelected(String tag) {
        controller.searchVideos(tag);
    }

    /**
     * Must be set before sharing or playing, since both read mSource.
     */
    public void setSource(String source) {
        this.mSource = source;
    }

    @Override
    public String getSource() {
        return mSource;
    }
}
