/*
 * Wraps one VideoView whose player callbacks, set in setVideoView, drive a small state machine.
 * playVideo sets LOADING and hands the url to the view, and the prepared callback starts playback
 * only if the state is still LOADING. Completion and stopVideo return to IDLE, and errors set
 * ERROR. The VideoFreezeState is the shared record of url, position and playing flag; it is
 * written on pause, stop, completion and getFreezeState, and startPlayback seeks to its position.
 * setVideoView must come before playVideo, since playback uses the view directly.
 */
package com.galsalio.sdk.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.galsalio.sdk.logging.DefaultLogger;

/**
 * Drives a VideoView: loads the url of its freeze state, plays it from the frozen position,
 * reports loading, playing, progress (every half second), buffering, end and errors to the
 * listener, and pauses or stops with the host's lifecycle.
 */
public class VideoController implements IVideoController {
    private static final String TAG = DefaultLogger.makeLogTag(VideoController.class);
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * The main looper makes the progress callbacks run on the UI thread, where the VideoView is
     * read.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoView mVideoView;
    private Listener mListener;
    private VideoFreezeState mFreezeState;
    private State mState = State.IDLE;
    private boolean mCreatedOnDevice;
    /**
     * True from the prepared callback until the next load, stop, error or destroy; only while it
     * holds does playVideo resume a paused video in place.
     */
    private boolean mPrepared;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while PLAYING, so any change of state ends the loop
            // even if the runnable was never removed.
            if (mState == State.PLAYING && mVideoView != null) {
                if (mListener != null) {
                    // Positions are in milliseconds and integer division gives whole seconds, so
                    // 12999 ms is reported as 12.
                    mListener.onVideoProgress(mVideoView.getCurrentPosition() / 1000, mVideoView.getDuration() / 1000);
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * The VideoView set later brings its own context; none is kept here.
     */
    public VideoController(Context context) {
    }

    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DefaultLogger.d(TAG, "onCompletion");
                if (mFreezeState != null) {
                    // The position goes back to 0 and playing to false, so a freeze state handed
                    // out later does not resume at the end.
                    mFreezeState.setPlayback(0, false);
                }
                setStopped(true);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DefaultLogger.e(TAG, "onError what=" + what + " extra=" + extra);
                mHandler.removeCallbacks(mProgressRunnable);
                mPrepared = false;
                mState = State.ERROR;
                if (mListener != null) {
                    mListener.onVideoError();
                }
                // Returning true marks the error as handled, so the player does not call the
                // completion listener and VideoView shows no dialog of its own.
                return true;
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mListener.onVideoBufferingStarted();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mListener.onVideoBufferingEnded();
                    }
                }
                // Returning false leaves the info event to any other handling.
                return false;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onTouch();
                }
                // Every touch event is consumed because a view receives the ACTION_UP of a gesture
                // only if it took the ACTION_DOWN.
                return true;
            }
        });
    }

    private void onVideoPrepared() {
        DefaultLogger.d(TAG, "onPrepared state=" + mState);
        mPrepared = true;
        if (mListener != null) {
            mListener.onVideoLoaded();
        }
        // A video stopped or failed while preparing is no longer LOADING, so it does not start
        // when preparation finishes.
        if (mState == State.LOADING) {
            startPlayback();
        }
    }

    private void startPlayback() {
        // A position of 0 skips the seek; a resumed or restored video starts from its stored
        // millisecond position.
        if (mFreezeState != null && mFreezeState.getPositionMs() > 0) {
            mVideoView.seekTo(mFreezeState.getPositionMs());
        }
        mVideoView.start();
        mState = State.PLAYING;
        if (mListener != null) {
            mListener.onVideoPlaying();
        }
        // Removing before posting keeps a single progress loop when playback starts again.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void setStopped(boolean endReached) {
        mHandler.removeCallbacks(mProgressRunnable);
        mState = State.IDLE;
        if (mListener != null) {
            mListener.onVideoStopped(endReached);
        }
    }

    /**
     * Keeps the position and playing flag up to date before handing the state out.
     */
    @Override
    public VideoFreezeState getFreezeState() {
        // Only PLAYING and PAUSED read the position from the view. In IDLE, LOADING or ERROR the
        // stored values are returned as they are, for example position 0 after a stop.
        if (mFreezeState != null && mVideoView != null && (mState == State.PLAYING || mState == State.PAUSED)) {
            mFreezeState.setPlayback(mVideoView.getCurrentPosition(), mState == State.PLAYING);
        }
        return mFreezeState;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public boolean isLoading() {
        return mState == State.LOADING;
    }

    @Override
    public boolean isPlaying() {
        return mState == State.PLAYING;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mHandler.removeCallbacks(mProgressRunnable);
        mPrepared = false;
        mState = State.IDLE;
        // Dropping the listener means nothing is reported after destroy, and a new listener must
        // be set before the controller is used again.
        mListener = null;
    }

    @Override
    public void onPause() {
        if (mState == State.PLAYING) {
            // The playing flag stays true, so a freeze state taken after a lifecycle pause still
            // records that the video was running.
            mFreezeState.setPlayback(mVideoView.getCurrentPosition(), true);
            mVideoView.pause();
            mHandler.removeCallbacks(mProgressRunnable);
            mState = State.PAUSED;
            if (mListener != null) {
                mListener.onVideoPaused();
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // When the host calls onPause first, a playing video is already PAUSED here, so paused or
        // still-loading videos are stopped and their position returns to 0.
        if (mState == State.LOADING || mState == State.PAUSED) {
            stopVideo();
        }
    }

    /**
     * Loads the url (the listener hears onVideoLoading) and plays once it is prepared; a paused
     * video goes on where it was. Without a url the listener hears onVideoError.
     */
    @Override
    public void playVideo() {
        // A paused and prepared video resumes through startPlayback, which seeks to the position
        // saved in onPause.
        if (mState == State.PAUSED && mPrepared) {
            startPlayback();
            return;
        }
        String url = mFreezeState == null ? null : mFreezeState.getVideoUrl();
        DefaultLogger.d(TAG, "playVideo " + url);
        if (url == null) {
            // The state becomes ERROR without touching the view, so the listener can report the
            // missing url.
            mState = State.ERROR;
            if (mListener != null) {
                mListener.onVideoError();
            }
            return;
        }
        mState = State.LOADING;
        mPrepared = false;
        if (mListener != null) {
            mListener.onVideoLoading();
        }
        // setVideoURI starts preparation, and playback begins only in the prepared callback.
        mVideoView.setVideoURI(Uri.parse(url));
    }

    /**
     * Takes over the url, position and flags of another player (or of a VideoData). A state
     * without a url keeps the current video.
     */
    @Override
    public void restoreFreezeState(VideoFreezeState state) {
        if (state == null || state.getVideoUrl() == null) {
            return;
        }
        // Stopping first resets the old freeze state's position before it is replaced.
        if (mState != State.IDLE) {
            stopVideo();
        }
        // The object passed in is kept as it is, so later playback updates also change it for the
        // caller.
        mFreezeState = state;
    }

    @Override
    public void setCreatedOnDevice(boolean createdOnDevice) {
        mCreatedOnDevice = createdOnDevice;
        // The field keeps the flag as well, so a freeze state created later in setVideoUrl starts
        // with the same value.
        if (mFreezeState != null) {
            mFreezeState.setCreatedOnDevice(createdOnDevice);
        }
    }

    @Override
    public void setVideoListener(Listener listener) {
        mListener = listener;
    }

    /**
     * A new url stops the current playback; it plays from the start on the next playVideo.
     */
    @Override
    public void setVideoUrl(String url) {
        if (mState != State.IDLE) {
            stopVideo();
        }
        if (mFreezeState == null) {
            // The package-private constructor uses the url as both the played url and the remote
            // url.
            mFreezeState = new VideoFreezeState(url);
            mFreezeState.setCreatedOnDevice(mCreatedOnDevice);
        } else {
            mFreezeState.setVideoUrl(url);
        }
    }

    @Override
    public void stopVideo() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mPrepared = false;
        if (mFreezeState != null) {
            mFreezeState.setPlayback(0, false);
        }
        // endReached false tells the listener the stop was requested, not that the video reached
        // its end.
        setStopped(false);
    }
}
