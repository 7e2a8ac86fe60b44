/*
 * Combines a VideoView with thumbnail images, a play button, an optional fullscreen button and
 * loading and buffering indicators, and keeps their visibility in step with a video controller.
 * init must run after inflation: it looks up the child views, creates the controller bound to the
 * VideoView and registers this view as the controller's listener. After that, the controller's
 * callbacks drive updateUI. updateUI works out each control's visibility from the controller's
 * playing and loading state plus the local thumbnail and fullscreen flags, so every setter that
 * changes one of those flags calls it again. onLayout also resizes the enclosing container to
 * match a separately supplied parent view.
 */
package com.galsalio.sdk.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galsalio.sdk.R;
import com.galsalio.sdk.cache.extra.ExtendedImageView;
import com.galsalio.sdk.cache.extra.ImageConstants;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.VideoController;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.utils.UIUtils;

import java.lang.ref.WeakReference;

public class PreviewVideoView extends RelativeLayout implements IVideoController.Listener {
    private static final String TAG = DefaultLogger.makeLogTag(PreviewVideoView.class);

    /**
     * A weak reference lets the activity be collected while this view still exists; it is read
     * only in onVideoError to show the failure dialog.
     */
    private WeakReference<Context> mActivityRef;

    protected ExtendedImageView mThumbnailBackground;
    protected ExtendedImageView mThumbnailCharacter;
    protected ImageButton mPlayButton;
    protected ImageButton mFullscreenButton;
    protected View mLoadingBar;
    protected View mBufferInProgressBar;
    private VideoView mVideoView;
    private IVideoController mVideoController;
    /**
     * True once a non-null character thumbnail name was set; without it the character image stays
     * invisible even while the video is idle.
     */
    private boolean mHasCharacterThumb = false;
    /**
     * True from the start of a background thumbnail load until the image callback reports success
     * or error; while set and not playing, the loading bar shows.
     */
    private boolean mIsThumbLoading = false;
    private boolean mFullscreenEnabled = false;
    private boolean mTrackingEnabled = false;
    private View mParentView;
    private String mParentActivityName;

    public PreviewVideoView(Context context) {
        super(context);
    }

    public PreviewVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs to be called after inflating.
     */
    public void init(Context activityContext) {
        // The VideoView must be found before it is handed to the controller; the controller gets
        // the application context, while the activity context is only kept weakly for dialogs.
        mVideoView = (VideoView) findViewById(R.id.videoview);
    	VideoController controller = new VideoController(activityContext.getApplicationContext());
        mActivityRef = new WeakReference<Context>(activityContext);
        controller.setVideoView(mVideoView);

        // The controller must be assigned before initView, because initView ends in updateUI,
        // which queries it.
        mVideoController = controller;
        mVideoController.setVideoListener(this);

        initView();
    }
    
    private void initView() {
        mPlayButton = (ImageButton) findViewById(R.id.play_btn);
        mFullscreenButton = (ImageButton) findViewById(R.id.fullscreen_btn);
        mThumbnailBackground = (ExtendedImageView) findViewById(R.id.thumbnail_background);
        mThumbnailCharacter = (ExtendedImageView) findViewById(R.id.thumbnail_character);
        mLoadingBar = findViewById(R.id.loading_bar);
        mBufferInProgressBar = findViewById(R.id.inprogress_bar);
        
        mPlayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DefaultLogger.e(TAG, "onClick");
				// Toggles playback: a tap while playing stops the video, otherwise it starts
				// playing.
				if (mVideoController.isPlaying()) {
					mVideoController.stopVideo();
					DefaultLogger.e(TAG, "stop");
				} else {
                    // Make sure the URL is verified before playing
                    if (mVideoController.getFreezeState() != null) {
                        mVideoController.getFreezeState()
                                .verifyUrlIfNecessary(getContext(), mParentActivityName);
                    }

					mVideoController.playVideo();
					DefaultLogger.e(TAG, "play");
				}
			}
		});

        // Both outcomes clear the loading flag, so the loading bar disappears after a failed load
        // as well as a successful one.
        mThumbnailBackground.setCallbacks(new ImageConstants.IImgLoadCallback() {

            @Override
            public void onImageLoaded() {
                setmIsThumbLoading(false);
            }

            @Override
            public void onImageLoadError() {
                setmIsThumbLoading(false);
                DefaultLogger.e(TAG, "Could not load thumbnail");
            }
        });

        updateUI();
    }

    public void setParentActivityName(String parentActivityName) {
        this.mParentActivityName = parentActivityName;
    }
    
    public IVideoController getController() {
    	return mVideoController;
    }
    
    public VideoView getmVideoView() {
    	return mVideoView;
    }

    /**
     * Only valid after init, since the thumbnail views are assigned in initView.
     */
    public void setThumbnailErrorResId(int thumbnailErrorResId){
    	mThumbnailBackground.setErrorImageResId(thumbnailErrorResId);
    }

    public void setThumbnailBackground(String thumbFilename) {
        if (thumbFilename == null) {
            DefaultLogger.w(TAG, "setThumbnailBackground - file is null!");
        } else {
            // Clear the image before loading a new one
            mThumbnailBackground.clearImage();
            // The flag is raised before the load starts; the callback registered in initView
            // lowers it again.
            setmIsThumbLoading(true);
            DefaultLogger.d(TAG, "setThumbnailBackground - loading " + thumbFilename);
            mThumbnailBackground.setImageUrl(thumbFilename);
            updateUI();
        }
    }

    /**
     * A null name hides the character layer by clearing the flag; the previous image stays in the
     * view, but updateUI keeps it invisible.
     */
    public void setmThumbnailCharacter(String thumbFilename) {
        if (thumbFilename == null) {
            mHasCharacterThumb = false;
        } else {
            mThumbnailCharacter.clearImage();
            mThumbnailCharacter.setImageUrl(thumbFilename);
            mHasCharacterThumb = true;
        }
        updateUI();
    }
    
    /**
     * Shows only the background image and hides any character layer.
     */
    public void setThumbnail(String thumbFilename) {
    	setThumbnailBackground(thumbFilename);
    	setmThumbnailCharacter(null);
    }
    
    /**
     * Sets the bitmap directly without raising the loading flag, so the loading bar is not shown
     * for it.
     */
    protected void setThumbnail(Bitmap thumbBitmap) {
        if (thumbBitmap == null) {
            DefaultLogger.e(TAG, "setThumbnail - thumbnail is null!");
        } else {
            mThumbnailBackground.setImageBitmap(thumbBitmap);
        }
    }
    
    /**
     * Applies the resource as the background drawable of the thumbnail view rather than as its
     * image, and does not call updateUI.
     */
    public void setThumbnail(int resourceId) {
        mThumbnailBackground.setBackgroundResource(resourceId);
    }

    private void setmIsThumbLoading(boolean isLoading) {
        mIsThumbLoading = isLoading;
        updateUI();
    }

    public void setFullscreenListener(OnClickListener l) {
        // Ignored when called before init, because the button is looked up in initView.
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(l);
        }
    }

    /** Enables the fullscreen button */
    public void enableFullscreen(boolean enable) {
        mFullscreenEnabled = enable;
        updateUI();
    }
    
    /**
     * Example: while the controller is loading and not playing, the loading bar, both thumbnails
     * (the character one only if set) and the video view show, and the play and fullscreen buttons
     * hide. Once playing, the loading bar and thumbnails hide, and the video view shows. Requires
     * mVideoController, so it must not run before init.
     */
    private void updateUI() {
        DefaultLogger.d(TAG, "updateUI state=" + mVideoController.getState().toString());
        if (mLoadingBar != null) {
            setVisible(mLoadingBar, (mVideoController.isLoading() || mIsThumbLoading) && !mVideoController.isPlaying());
        }
        if (mPlayButton != null) {
            boolean showPlayBtn = !mVideoController.isPlaying() && !mVideoController.isLoading();
    		DefaultLogger.d(TAG, "showPlayBtn " + showPlayBtn);
            setVisible(mPlayButton, showPlayBtn);
        }
        setVisible(mFullscreenButton, mFullscreenEnabled && !mVideoController.isLoading());
    	setVisible(mThumbnailBackground, !mVideoController.isPlaying());
    	setVisible(mThumbnailCharacter,  mHasCharacterThumb && !mVideoController.isPlaying());
    	
    	// GONE rather than INVISIBLE takes the video view out of layout when idle, while the other
    	// controls keep their space.
    	setVisibleOrGone(mVideoView, mVideoController.isPlaying() || mVideoController.isLoading());
    }
    
    /*
     * Sets the given view to visible or invisible depending on 'visible'
     */
    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
        }
    }
    
    /*
     * Sets the given view to visible or gone depending on 'visible'
     */
    private void setVisibleOrGone(View view, boolean visible) {
    	if (view != null) {
    		view.setVisibility(visible ? View.VISIBLE: View.GONE);
    	}
    }

//----------------------------------------------------------------------------------------------
// Implementation of IVideoController.Listener
//----------------------------------------------------------------------------------------------
    @Override
    public void onTouch() {
        // A touch on the video only stops playback; starting again goes through the play button.
        if (mVideoController.isPlaying()) {
            mVideoController.stopVideo();
        }
    }

    @Override
    public void onVideoLoading() {
        updateUI();
    }

    @Override
    public void onVideoLoaded() {
        updateUI();
    }

    @Override
    public void onVideoPlaying() {
        updateUI();
        mThumbnailBackground.reloadIfFailed();
    }

    @Override
    public void onVideoProgress(int currentTime, int totalTime) {
    }

    @Override
    public void onVideoPaused() {
        updateUI();
    }

    @Override
    public void onVideoStopped(boolean endReached) {
        // Hides the buffering indicator on stop, apart from the buffering callbacks.
        updateUI();
        if (mBufferInProgressBar != null) {
        	mBufferInProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoError() {
    	updateUI();
    	
    	// The activity may already be collected, and showing the dialog may throw; both cases are
    	// logged rather than passed on.
    	if (mActivityRef.get() != null) {
            try {
                ErrorMessage.VIDEO_PLAY_FAIL.getDialog(mActivityRef.get()).show();
            } catch (Exception e) {
                DefaultLogger.e(TAG, "Unable to show error dialog - " + e.toString());
            }
        } else {
            DefaultLogger.w(TAG, "Unable to show error dialog - activity is null.");
        }
    }
    
    @Override
	public void onVideoBufferingStarted() {
		// The buffering indicator is toggled only by these callbacks and onVideoStopped; updateUI
		// never changes it.
		if (mBufferInProgressBar != null) {
			mBufferInProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onVideoBufferingEnded() {
		if (mBufferInProgressBar != null) {
			mBufferInProgressBar.setVisibility(View.GONE);
		}
	}

    /**
     * Supplies the view whose size onLayout copies onto this view's own parent; VideoFragment
     * passes the container it inflates into.
     */
    public void setParent(View parent) {
        mParentView = parent;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        DefaultLogger.d(TAG, "onLayout - " + changed + " " + (r - l) + "," + (b - t));
        final View container = (View) getParent();

        // A missing view counts as height zero, and a zero parent height disables the resize.
        int parentHeight = mParentView == null ? 0 : mParentView.getHeight();
        int containerHeight = container == null ? 0 : container.getHeight();

        // Force the container to the parent's size when they differ
        if (parentHeight > 0 && parentHeight != containerHeight && container != null) {
            DefaultLogger.w(TAG, "HACK! - manually setting fragment parent dimensions - " + containerHeight + "->" + parentHeight);
            // Example: a parent 720 tall and a container 480 tall give the container the parent's
            // width and a height of 720. The layout request and redraw are posted 50 ms later
            // instead of running inside this layout pass.
            UIUtils.setViewSize(container, mParentView.getWidth(), parentHeight);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.requestLayout();
                    container.postInvalidate();
                }
            }, 50);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
    	// Also passes the state to the two buttons, since ViewGroup.setEnabled does not change its
    	// children.
    	super.setEnabled(enabled);
		if (mPlayButton != null) {
            mPlayButton.setEnabled(enabled);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setEnabled(enabled);
        }
    }
    
    @Override
    public void bringToFront() {
    	// Replaces the usual reordering of children: only the VideoView's surface is placed on top
    	// of the window, and nothing happens before init.
    	if (mVideoView != null) {
    		mVideoView.setZOrderOnTop(true);
    	}
	}
    
    public void cancelBringToFront() {
    	if (mVideoView != null) {
    		mVideoView.setZOrderOnTop(false);
    	}
    }

    /**
     * Unlike the play button handler, this only stops and does nothing when idle.
     */
    public void stopPlayBack() {
        if (mVideoController.isPlaying()) {
            mVideoController.stopVideo();
            DefaultLogger.e(TAG, "stop");
        }
    }
}
