/*
 * Gives one video card its actions and the bus events that concern it. The card binds a video with
 * setVideo and supplies its context, source, player and display hooks through
 * VideoItemEventHandlerCallback. Actions go to a VideoListItemController made lazily from the
 * card's Activity, or are posted as SearchEvent and FocusEvent on VideoEventBus. Replies from
 * asynchronous database writes reach the callback only while the card still shows the same
 * VideoData object, since a card can be rebound in the meantime. Bus events are filtered by video
 * id or by sender before they reach the callback.
 */
package com.galsalio.sdk.ui.video.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.media.AudioManager;

import com.squareup.otto.Subscribe;
import com.galsalio.sdk.R;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.VideoFreezeState;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;
import com.galsalio.sdk.video.VideoCloneHelper;
import com.galsalio.sdk.video.VideoDownloadState;

/**
 * Carries out the actions of a video card (like, report, title edit, delete, publish, download,
 * clone, full screen) through a VideoListItemController, and hands the card the events of
 * VideoEventBus that concern its video: download state, progress, completion and errors, another
 * card taking the focus, and the list scrolling. The card registers it on VideoEventBus while it is
 * attached.
 */
public class VideoItemEventHandler {
    private static final String TAG = DefaultLogger.makeLogTag(VideoItemEventHandler.class);

    private final VideoItemEventHandlerCallback mCallback;
    /**
     * Built on first use and then reused, so it keeps the Activity found at that time.
     */
    private VideoListItemController mController;
    /**
     * Replaced when the card is rebound; while it is null, every action returns without doing
     * anything.
     */
    private VideoData mVideo;
    private String mListCategoryId;

    public VideoItemEventHandler(VideoItemEventHandlerCallback callback) {
        mCallback = callback;
    }

    /**
     * Leaves mController in place, so the controller's Activity carries over to the new video.
     */
    public void setVideo(VideoData video, String listCategoryId) {
        mVideo = video;
        mListCategoryId = listCategoryId;
    }

    /**
     * Made when first needed, from the activity that shows the card.
     */
    private VideoListItemController getController() {
        if (mController == null) {
            mController = new VideoListItemController(getActivity());
        }
        return mController;
    }

    private Activity getActivity() {
        Context context = mCallback.getContext();
        // Unwraps the ContextWrapper chain through getBaseContext until it reaches an Activity, so
        // wrapped or themed view contexts still work. If the chain ends at a context that is not
        // an Activity, the cast throws ClassCastException; a null context gives null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    //--------------------------------------------------------------------------------------------
    // Actions
    //--------------------------------------------------------------------------------------------

    /**
     * Makes the video's bundle, story and background the current job and opens the picker to
     * record a new voice for it.
     */
    public void cloneVideo() {
        if (mVideo == null) {
            return;
        }
        // The status is logged either way. Only INVALID stops the picker, and nothing opens when
        // no nav controller is set.
        VideoCloneHelper.CloneBundleStatus status = VideoCloneHelper.cloneVideoIntoJob(mVideo);
        DefaultLogger.i(TAG, "cloneVideo " + mVideo.getId() + " - " + status);
        if (status != VideoCloneHelper.CloneBundleStatus.INVALID && GalsalioContext.getInstance().getNavController() != null) {
            Activity activity = getActivity();
            activity.startActivity(GalsalioContext.getInstance().getNavController().getAnimationPicker(activity));
        }
    }

    public void downloadVideo() {
        if (mVideo != null) {
            getController().downloadVideo(mVideo);
        }
    }

    public void resumeDownload() {
        if (mVideo != null) {
            getController().resumeVideoDownload(mVideo);
        }
    }

    public void editTitle(String title) {
        if (mVideo != null) {
            getController().editTitle(mVideo, title);
        }
    }

    /**
     * The like is kept with the video in the database; a video not stored yet (someone else's) is
     * stored with it.
     */
    public void likeVideo() {
        if (mVideo == null) {
            return;
        }
        // Kept in a final local so the callbacks act on the video that was liked, even if setVideo
        // rebinds the card before the write finishes.
        final VideoData video = mVideo;
        // Tracked before the write, so the event is sent whether or not storing succeeds.
        GalsalioContext.tracker().trackLocalytics(LocalyticsEvent.LIKE(video, mCallback.getSource()));
        getController().likeVideo(video, new VideoDatabaseHelper.IVideoWriteCallback() {
            @Override
            public void onVideoWrite(boolean success) {
                // On failure the video is added to the database, and the result of that add is
                // reported as the like's result.
                if (success) {
                    onLikeStored(video, true);
                } else {
                    VideoDatabaseHelper.addVideo(getActivity(), video, new VideoDatabaseHelper.IVideoWriteCallback() {
                        @Override
                        public void onVideoWrite(boolean added) {
                            onLikeStored(video, added);
                        }
                    });
                }
            }
        });
    }

    public void unlikeVideo() {
        if (mVideo == null) {
            return;
        }
        final VideoData video = mVideo;
        getController().unlikeVideo(video, new VideoDatabaseHelper.IVideoWriteCallback() {
            @Override
            public void onVideoWrite(boolean success) {
                // Identity check: a reply for a video the card no longer shows is dropped.
                if (video == mVideo) {
                    mCallback.onVideoUnliked(success);
                }
            }
        });
    }

    private void onLikeStored(VideoData video, boolean success) {
        // Used by both write paths of likeVideo; it drops the reply once the card shows another
        // VideoData object.
        if (video == mVideo) {
            mCallback.onVideoLiked(success);
        }
    }

    /**
     * Counts a server view on the first play of each binding of a published video.
     */
    public void onVideoPlayPressed(boolean firstPlay) {
        if (mVideo != null) {
            // Both firstPlay and the list category are passed on; the controller decides whether
            // the view counts.
            getController().trackVideoView(mVideo, firstPlay, mListCategoryId);
        }
    }

    /**
     * Asks before publishing one's own video, or before making a published one private again.
     */
    public void openPublishDialog() {
        if (mVideo == null) {
            return;
        }
        final VideoData video = mVideo;
        // Decided when the dialog opens: an unpublished video is offered publishing and a
        // published one unpublishing. The click uses this value even if the video changes
        // meanwhile.
        final boolean publish = !video.isPublished();
        new AlertDialog.Builder(getActivity())
                .setMessage(publish ? R.string.galsalio_video_publish_confirm : R.string.galsalio_video_unpublish_confirm)
                .setPositiveButton(ErrorMessage.DEFAULT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request uses the id and category captured when the dialog opened;
                        // only publishing is tracked.
                        new NetworkBroadcastInterface(getActivity()).publishVideo(video.getId(), video.getCategoryId(), publish);
                        if (publish) {
                            GalsalioContext.tracker().trackLocalytics(LocalyticsEvent.PUBLISH(video, video.getCategoryId()));
                        }
                    }
                })
                .setNegativeButton(R.string.galsalio_general_cancelbutton_text, null)
                .show();
    }

    /**
     * The server takes the report; the video is marked reported once it has.
     */
    public void reportVideo() {
        if (mVideo != null) {
            getController().reportVideo(mVideo, true);
        }
    }

    /**
     * Deletes the video from the database once the user confirms; lists of stored videos follow
     * the database.
     */
    public void showDeleteDialog() {
        if (mVideo == null) {
            return;
        }
        final VideoData video = mVideo;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.galsalio_video_delete_confirm)
                .setPositiveButton(R.string.galsalio_video_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the card's player before the delete, and passes no callback for
                        // the delete's result.
                        mCallback.getVideoController().stopVideo();
                        getController().deleteVideo(video, null);
                    }
                })
                .setNegativeButton(R.string.galsalio_general_cancelbutton_text, null)
                .show();
    }

    public void showFullscreen(VideoFreezeState state) {
        if (mVideo != null) {
            // Stops the card's own playback first; state is handed on to the full-screen view.
            mCallback.getVideoController().stopVideo();
            getController().showFullscreen(mVideo, state);
        }
    }

    /**
     * Tells whoever shows search results to search for the tag.
     */
    public void searchVideos(String tag) {
        // Needs no bound video; subscribers of SearchEvent on VideoEventBus handle it.
        VideoEventBus.get().post(new SearchEvent(tag));
    }

    /**
     * Takes the audio focus for a moment, which makes music apps pause.
     */
    public void stopMusicApps() {
        // A null AudioManager is skipped. Focus is requested with no listener, so this handler is
        // not told when it loses the focus.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * The other cards lose the focus.
     */
    public void setFocused() {
        // Every handler on the bus receives this, including this one. onFocusEvent compares the
        // sender by identity, so only the others unfocus.
        VideoEventBus.get().post(new FocusEvent(this));
    }

    //--------------------------------------------------------------------------------------------
    // VideoEventBus events
    //--------------------------------------------------------------------------------------------

    @Subscribe
    public void onVideoDownloadEvent(VideoDownloadEvent event) {
        // Matches by id rather than by object, so events about another VideoData copy of the same
        // video still reach the card. Events with no video, or that arrive while no video is
        // bound, are dropped.
        if (mVideo == null || event.video == null || !mVideo.getId().equals(event.video.getId())) {
            return;
        }
        switch (event.type) {
            case STATE_CHANGE:
                mCallback.setDownloadState(event.status);
                break;
            case PROGRESS:
                mCallback.setDownloadProgress(event.percent);
                break;
            case COMPLETE:
                // The uri is read from the event's video, which carries it on completion, not from
                // mVideo.
                mCallback.setDownloadedLocalUri(event.video.getLocalUriStr());
                break;
            case ERROR:
                // The error can be null and is passed on as it is.
                mCallback.onDownloadError(event.video.getId(), event.error);
                break;
        }
    }

    @Subscribe
    public void onFocusEvent(FocusEvent event) {
        if (event.focused != this) {
            mCallback.unfocus();
        }
    }

    @Subscribe
    public void onListScrollEvent(ListScrollEvent event) {
        // Not filtered: every registered card reacts to the scroll of any list.
        mCallback.onScroll();
    }

    /** A card took the focus (it plays, shares or shows its options). */
    public static class FocusEvent {
        /**
         * Compared by identity in onFocusEvent.
         */
        final VideoItemEventHandler focused;

        FocusEvent(VideoItemEventHandler focused) {
            this.focused = focused;
        }
    }

    /** A list of video cards scrolled. */
    public static class ListScrollEvent {
    }

    /** A tag of a card was tapped: search the videos with it. */
    public static class SearchEvent {
        public final String query;

        SearchEvent(String query) {
            this.query = query;
        }
    }

    /**
     * Everything the handler needs from the card: context and source for the actions, the player
     * to stop, and hooks that show download, like and focus changes.
     */
    public interface VideoItemEventHandlerCallback {
        /** The activity that shows the card (a View's own getContext). */
        Context getContext();
        String getSource();
        IVideoController getVideoController();
        void onDownloadError(String videoId, ErrorMessage error);
        void onScroll();
        void onShareResponse(boolean success);
        void onVideoLiked(boolean success);
        void onVideoUnliked(boolean success);
        void setDownloadProgress(int percent);
        void setDownloadState(VideoDownloadState.Status status);
        void setDownloadedLocalUri(String localUri);
        void unfocus();
    }
}
