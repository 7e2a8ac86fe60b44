/*
 * Hosts a PreviewVideoView in a support fragment and forwards its lifecycle to the view's video
 * controller. onCreateView inflates and initialises the view once and reuses it on later calls. It
 * also restores the controller's freeze state from a saved bundle and fires a one-shot creation
 * listener. onSaveInstanceState writes that state back. The lifecycle callbacks call the
 * controller before the superclass, so they depend on onCreateView having set the controller.
 */
package com.galsalio.sdk.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalio.sdk.R;
import com.galsalio.sdk.controller.IVideoController;
import com.galsalio.sdk.controller.VideoFreezeState;
import com.galsalio.sdk.logging.DefaultLogger;

/**
* A video fragment is a wrapper for a video view
*/
public class VideoFragment extends Fragment {
	private static final String TAG = DefaultLogger.makeLogTag(VideoFragment.class);
	private static final int mDefaultLayoutId = R.layout.fragment_preview_video;
	private PreviewVideoView mVideoView;
	private IVideoController mVideoController;
	private OnCreateViewListener mListener;

	/**
	 * The layout id travels in the fragment arguments, which the framework keeps when it recreates
	 * the fragment.
	 */
	public static VideoFragment createWithLayout(int layoutId) {
		VideoFragment frag = new VideoFragment();
		Bundle args = new Bundle();
		args.putInt("layoutId", layoutId);
		frag.setArguments(args);
		return frag;
	}

	// Returns layout id or fallback to default value.
	private int getLayoutId() {
		// Example: createWithLayout(id) yields id; a fragment made with the plain constructor has
		// no arguments and uses the default preview layout.
		return getArguments() != null ? getArguments().getInt("layoutId", mDefaultLayoutId) : mDefaultLayoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DefaultLogger.d(TAG, "onCreateView");

		// The view is kept across view recreation, so init and the controller's onCreate run at
		// most once per fragment instance, and later calls return the same view.
		if (mVideoView == null) {
			mVideoView = (PreviewVideoView) inflater.inflate(getLayoutId(), container, false);
			DefaultLogger.d(TAG, "onCreateView  --  new videoview - " + mVideoView.getHeight() + " - " + (container == null ? 0 : container.getHeight()));
			mVideoView.setParent(container);
			mVideoView.init(getActivity());
	        mVideoController = mVideoView.getController();
	        mVideoController.onCreate();
		}

        // A non-null bundle holds state that onSaveInstanceState below wrote earlier.
        if (savedInstanceState != null) {
            // Restore video freeze state
            mVideoController.restoreFreezeState(new VideoFreezeState(savedInstanceState));
        }

        if (mListener != null) {
        	// Notify listener that the fragment has been created
        	mListener.onVideoFragmentCreated();
        	// Cleared after firing, so the listener is notified only once even if onCreateView
        	// runs again.
        	mListener = null;
        }

        return mVideoView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A NullPointerException from a missing controller or freeze state is logged instead of
        // thrown, and the superclass still saves its state.
        try {
            getmVideoController().getFreezeState().saveToBundle(outState);
        } catch (NullPointerException e) {
            DefaultLogger.e(TAG, e);
        }
        super.onSaveInstanceState(outState);
    }

	public void enableFullscreen(boolean enable) {
		DefaultLogger.d(TAG, "3.1 VideoFragment VideoView is null? " + (mVideoView == null));
		if (mVideoView != null) {
			mVideoView.enableFullscreen(enable);
		}
		DefaultLogger.d(TAG, "3.2 VideoFragment VideoView is null? " + (mVideoView == null));
	}

	/**
	 * Use this to get notified of user interaction by clicking on the fullscreen button
	 */
	public void setFullscreenListener(View.OnClickListener l) {
		if (mVideoView != null) {
			mVideoView.setFullscreenListener(l);
		}
	}
	
	/**
     * Sets the thumbnail shown while the video is not playing
     * 
     * @param thumbFilename - the thumb file name
     */
    public void setThumbnail(String thumbFilename) {
    	if (mVideoView != null) {
    		mVideoView.setThumbnail(thumbFilename);
    	}
    }

	/**
	 * Sets both layers; a null character name hides the character image.
	 */
	public void setThumbnail(String bgFilename, String charFilename) {
		if (mVideoView != null) {
			mVideoView.setThumbnailBackground(bgFilename);
			mVideoView.setmThumbnailCharacter(charFilename);
		}
	}

	public IVideoController getmVideoController() {
		return mVideoController;
	}

	public PreviewVideoView getVideoView() {
		return mVideoView;
	}

	@Override
	public void onDestroy() {
		try {
			// Exceptions from the controller's teardown are logged, so super.onDestroy still runs.
			mVideoController.onDestroy();
		} catch (Exception e) {
			DefaultLogger.e(TAG, "Could not destroy video controller", e);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mVideoController.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mVideoController.onResume();
		super.onResume();
	}

	@Override
	public void onStart() {
		mVideoController.onStart();
		super.onStart();
	}

	@Override
	public void onStop() {
		mVideoController.onStop();
		super.onStop();
	}
	
	public void setOnCreateViewListener(OnCreateViewListener onCreateViewListener) {
		mListener = onCreateViewListener;
	}
	
	public interface OnCreateViewListener {
		void onVideoFragmentCreated();
	}
}
