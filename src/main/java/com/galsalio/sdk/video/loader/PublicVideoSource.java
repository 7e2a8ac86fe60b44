/*
 * Every request goes through load(), which raises mLoading, tags the request with a new id and
 * calls the REST API. The callback acts only if no newer request has started since then. loadFirst
 * resets the skip count and end state and replaces the list. loadMoreIfNecessary appends, and it
 * is held back by mLoading and mEndReached.
 */
package com.galsalio.sdk.video.loader;

import android.content.Context;

import com.galsalio.sdk.content.VideoRestAPI;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;

import java.util.List;

/**
 * A public video list of the server (a category or other destination), a page at a time. The
 * server offset of the next page is the adapter's list size plus the videos it skipped. The loaded
 * videos go into the VideoDataCache.
 */
public class PublicVideoSource implements IVideoDataSource {
    private static final String TAG = DefaultLogger.makeLogTag(PublicVideoSource.class);

    static final int PAGE_SIZE = 20;
    /** A bind this close to the end of the list loads the next page. */
    static final int LOAD_MORE_THRESHOLD = 5;

    private final VideoRestAPI mRestApi;
    private final VideoDataCache mCache;
    private final String mDestination;
    private final VideoDataSourceListener mListener;

    private boolean mLoading = false;
    private boolean mEndReached = false;
    private int mSkippedVideos = 0;
    /** Counts the requests, so that the answer to a list that was refreshed since is dropped. */
    private int mRequestId = 0;

    public PublicVideoSource(Context context, VideoRestAPI restApi, VideoDataCache cache, String destination,
                             VideoDataSourceListener listener) {
        mRestApi = restApi;
        mCache = cache;
        mDestination = destination;
        mListener = listener;
    }

    @Override
    public void addSkippedVideos(int count) {
        mSkippedVideos += count;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public void loadFirst() {
        // A fresh list has skipped nothing, and whether the end is reached must be worked out
        // again.
        mSkippedVideos = 0;
        mEndReached = false;
        // -2 tells the listener to replace the whole list. loadFirst does not check mLoading, so
        // it always supersedes a page in flight.
        load(0, -2);
    }

    @Override
    public void loadMoreIfNecessary(int position, int listSize) {
        // With a threshold of 5 and 40 items, binding position 35 or later starts the next page.
        if (!mLoading && !mEndReached && position >= listSize - LOAD_MORE_THRESHOLD) {
            // Skipped videos were fetched but are not counted in listSize. With 40 shown and 3
            // skipped, the request asks for offset 43.
            load(listSize + mSkippedVideos, -1);
        }
    }

    @Override
    public void refreshList() {
        loadFirst();
    }

    private void load(int offset, final int insertAtPosition) {
        DefaultLogger.d(TAG, "load " + mDestination + " offset=" + offset);
        // A newer load bumps mRequestId, so callbacks holding an older id return without touching
        // any state.
        final int requestId = ++mRequestId;
        mLoading = true;
        mListener.onLoadStateChanged();
        mRestApi.getVideoList(mDestination, offset, PAGE_SIZE, new VideoRestAPI.IOnVideoListListener() {
            @Override
            public void onVideoList(List<VideoData> videos) {
                if (requestId != mRequestId) {
                    return;
                }
                mLoading = false;
                // A short page, including an empty one, means the list is exhausted. That stops
                // further loadMore requests until loadFirst.
                mEndReached = videos.size() < PAGE_SIZE;
                if (mCache != null) {
                    // Videos are cached before the listener sees them, so a SearchVideoSource
                    // sharing this cache can serve them without the server.
                    mCache.putVideos(videos);
                }
                mListener.onLoadFinished(videos, insertAtPosition);
                mListener.onLoadStateChanged();
            }

            @Override
            public void onVideoListError() {
                if (requestId != mRequestId) {
                    return;
                }
                DefaultLogger.e(TAG, "Could not load " + mDestination);
                mLoading = false;
                mListener.onLoadFailed();
                mListener.onLoadStateChanged();
            }
        });
    }
}
