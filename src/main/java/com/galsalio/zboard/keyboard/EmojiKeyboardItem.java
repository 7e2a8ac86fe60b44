/*
 * Keyboard cell that shows the character image of the VideoData it is bound to. setVideo drops a
 * null video, logs old versus new, and reloads the image only when a different object is passed,
 * finding the emoji_image child at that moment. Every editor, playback and like callback does
 * nothing, so the cell changes only through setVideo.
 */
package com.galsalio.zboard.keyboard;

import static com.galsalio.sdk.logging.DefaultLogger.e;
import static com.galsalio.sdk.logging.DefaultLogger.i;
import static com.galsalio.sdk.logging.DefaultLogger.makeLogTag;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsalio.sdk.cache.extra.ExtendedImageView;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.LikeUnlikeTimer;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.zboard.R;

public class EmojiKeyboardItem extends FrameLayout implements TextView.OnEditorActionListener, IVideoController.Listener, LikeUnlikeTimer.Callbacks {

	private static final String TAG = makeLogTag(EmojiKeyboardItem.class);
	private String mSource;

	public EmojiKeyboardItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	public EmojiKeyboardItem(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public EmojiKeyboardItem(Context context)
	{
		this(context, null, 0);
	}


	public boolean hasOverlay = false;
	/**
	 * Current binding, compared by reference in setVideo to decide whether the image must be
	 * reloaded.
	 */
	private VideoData video;
	/**
	 * Stays null until setVideo first binds a video, because only setVideo assigns it.
	 */
	public ExtendedImageView send_emoji;


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();


	}



	/**
	 * A null newVideo logs an error and keeps the earlier binding and image.
	 */
	public void setVideo(final VideoData newVideo, String listCategoryID, FragmentActivity parentActivity) {

		if (newVideo == null) {
			e(TAG, "setVideo video is null");
			return;
		}

		if(video == null){
			i(TAG, "setVideo old=null title=" + newVideo.getTitle());
		}
		else{
			i(TAG, String.format("setVideo - equal?=%b ids_equal=%b title=%s user=%b published=%b",
                    newVideo == video, video.getId().equals(newVideo.getId()), newVideo.getTitle(),
                    newVideo.isCreatedOnDevice(), newVideo.isPublished()));
		}

		// Reference test: passing the same object twice only logs the second time, while a
		// different object with an equal id still reloads the image.
		if (video != newVideo) {
            video = newVideo;

            // Needs the inflated layout to hold a child with id emoji_image.
            send_emoji = (ExtendedImageView) findViewById(R.id.emoji_image);
            send_emoji.setImageUrl(newVideo.getCharacterImage());
        }
	}

	public void setSource(String source) {
		this.mSource = source;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false reports the action as not handled, so the TextView's default handling
		// runs.
		return false;
	}



	/**
	 * Playback events change nothing in this cell.
	 */
	@Override
	public void onVideoLoading() {
	}

	@Override
	public void onVideoLoaded() {
	}

	@Override
	public void onVideoPlaying() {
	}

	@Override
	public void onVideoPaused() {
	}

	@Override
	public void onVideoStopped(boolean isFinished) {
	}

	@Override
	public void onVideoError() {
	}

	@Override
	public void onVideoProgress(int secondsElapsed, int secondsTotal) {
	}

	@Override
	public void onVideoBufferingStarted() {
	}

	@Override
	public void onVideoBufferingEnded() {
	}

	/**
	 * Like, unlike and button updates change nothing in this cell.
	 */
	@Override
	public void doLike() {

	}

	@Override
	public void doUnlike() {
	}

	@Override
	public void updateButton(boolean isLiked) {
	}

	@Override
	public void onTouch() {


	}
}
