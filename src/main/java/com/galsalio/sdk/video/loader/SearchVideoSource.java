/*
 * Pages through a fixed id list in steps of PublicVideoSource.PAGE_SIZE. A page is answered
 * straight from the VideoDataCache when every id is cached. Otherwise only the missing ids are
 * fetched and stored, and the page is rebuilt from the cache so the id order holds. mNextIndex
 * moves on as soon as a page is requested, so a failed page is never asked for again.
 */
package com.galsalio.sdk.video.loader;

import android.content.Context;

import com.galsalio.sdk.content.VideoRestAPI;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of a list of ids (a search's matches), in that order, a page at a time. Videos in
 * the VideoDataCache are taken from there; the others are asked from the server by id.
 */
public class SearchVideoSource {
    private static final String TAG = DefaultLogger.makeLogTag(SearchVideoSource.class);

    private final VideoDataCache mCache;
    private final VideoRestAPI mRestApi;
    private final IVideoDataSource.VideoDataSourceListener mListener;

    private List<String> mVideoIds = new ArrayList<String>();
    /** How many of the ids have been delivered or asked for. */
    private int mNextIndex = 0;
    private boolean mLoading = false;

    public SearchVideoSource(Context context, VideoDataCache cache, VideoRestAPI restApi,
                             IVideoDataSource.VideoDataSourceListener listener) {
        mCache = cache;
        mRestApi = restApi;
        mListener = listener;
    }

    public List<String> getVideoIds() {
        return mVideoIds;
    }

    public void initWithIdList(List<String> ids) {
        // The ids are copied, so later changes to the caller's list do not reach this source.
        // Delivery restarts at the first id.
        mVideoIds = new ArrayList<String>(ids);
        mNextIndex = 0;
    }

    /**
     * Starts with the first page.
     */
    public void loadAllVideos() {
        loadNextPage();
    }

    public void loadMoreIfNecessary(int position, int listSize) {
        // There is no end flag here; loadNextPage itself returns once every id has been taken.
        if (!mLoading && position >= listSize - PublicVideoSource.LOAD_MORE_THRESHOLD) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (mNextIndex >= mVideoIds.size()) {
            return;
        }
        // With 45 ids, the pages cover indices 0-19, then 20-39, then 40-44.
        int end = Math.min(mNextIndex + PublicVideoSource.PAGE_SIZE, mVideoIds.size());
        final List<String> pageIds = new ArrayList<String>(mVideoIds.subList(mNextIndex, end));
        mNextIndex = end;

        List<String> missingIds = new ArrayList<String>();
        for (String id : pageIds) {
            // Without a cache every id counts as missing, so each page goes to the server.
            if (mCache == null || mCache.getVideo(id) == null) {
                missingIds.add(id);
            }
        }
        // A fully cached page is delivered synchronously, without setting mLoading or firing
        // onLoadStateChanged.
        if (missingIds.isEmpty()) {
            mListener.onLoadFinished(fromCache(pageIds), -1);
            return;
        }

        mLoading = true;
        mListener.onLoadStateChanged();
        mRestApi.getVideosById(missingIds, new VideoRestAPI.IOnVideoListListener() {
            @Override
            public void onVideoList(List<VideoData> videos) {
                mLoading = false;
                if (mCache != null) {
                    mCache.putVideos(videos);
                    // Rebuilding from the cache restores the page's id order and adds back the
                    // videos that were already cached. Without a cache, the server's list is
                    // passed on as returned.
                    videos = fromCache(pageIds);
                }
                mListener.onLoadFinished(videos, -1);
                mListener.onLoadStateChanged();
            }

            @Override
            public void onVideoListError() {
                // mNextIndex has already passed these ids, so they are not requested again.
                DefaultLogger.e(TAG, "Could not load the videos " + pageIds);
                mLoading = false;
                mListener.onLoadFailed();
                mListener.onLoadStateChanged();
            }
        });
    }

    /**
     * The cached videos of the ids, in the ids' order; ids the server did not know are left out.
     */
    private List<VideoData> fromCache(List<String> ids) {
        List<VideoData> videos = new ArrayList<VideoData>();
        for (String id : ids) {
            VideoData video = mCache.getVideo(id);
            if (video != null) {
                videos.add(video);
            }
        }
        return videos;
    }
}
