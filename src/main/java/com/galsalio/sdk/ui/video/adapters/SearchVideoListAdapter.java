/*
 * Shows search results as a list of video items, fed by a SearchVideoSource built over a list of
 * video ids. init must come first, because setCachedIDList builds the source with the REST API
 * stored there. The source then loads the videos and calls back onLoadFinished, which appends the
 * videos that pass the age gate. Each bind reports its position to the source so it can fetch more
 * rows as the user scrolls. setEmptyIDsList drops the source and clears the list.
 */
package com.galsalio.sdk.ui.video.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalio.sdk.R;
import com.galsalio.sdk.content.VideoRestAPI;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.video.VideoListItem;
import com.galsalio.sdk.ui.video.views.VideoListItemView;
import com.galsalio.sdk.video.loader.IVideoDataSource;
import com.galsalio.sdk.video.loader.SearchVideoSource;
import com.galsalio.sdk.video.loader.VideoDataCache;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoListAdapter extends BaseVideoListAdapter implements IVideoDataSource.VideoDataSourceListener {

    public static final String TAG = DefaultLogger.makeLogTag(SearchVideoListAdapter.class);

    private VideoRestAPI mRestApi;
    private SearchVideoSource mVideoSource;

    private FragmentActivity mParentActivity;
    private Context mContext;

    private String mCatStringId;
    private String mCategoryId;


    // -------------------------------------------------
    // Lifecycle


    public SearchVideoListAdapter(FragmentActivity context) {
        super();

        mContext = context;
        mParentActivity = context;
    }

    /**
     * Clears the list without sending a change notice, so the display updates only when the next
     * change is reported.
     */
    public void init(VideoRestAPI restApi, String categoryId) {
        this.mRestApi = restApi;
        this.mCategoryId = categoryId;

        mVideoItemsList.clear();
    }


    // -------------------------------------------------
    // Implement Abstract Functions

    @Override
    public boolean isEmptyList() {
        return mVideoItemsList.isEmpty();
    }

    @Override
    public View onCreateView(ViewGroup parent, int viewType, LayoutInflater inflater) {
        return inflater.inflate(R.layout.view_video_item_container, parent, false);
    }


    @Override
    public void onBindView(View view, VideoListItem item, int pos) {
        VideoListItemView itemView = (VideoListItemView) view;

        // The category id from init, not a fixed string, is passed to the item view.
        itemView.setVideo(item.video, mCategoryId, mParentActivity);

        // Request loading if necessary
        if (mVideoSource != null) {
            // Without a source, for example after setEmptyIDsList, binding triggers no further
            // loads.
            mVideoSource.loadMoreIfNecessary(pos, mVideoItemsList.size());
        }
    }

    @Override
    public void onRecycledView(View view, VideoListItem item, int position) {
        VideoListItemView itemView = (VideoListItemView) view;
        itemView.recycleView();
    }

    @Override
    public void onLoadFinished(List<VideoData> videoDatas, int insertPosition) {

        setLoading(false);

        // Create new video list, skipping videos that fail the age gate
        List<VideoListItem> newVideoItemsList = new ArrayList<VideoListItem>();
        // Videos whose bundle forbids the user's age are left out, so fewer items may be added
        // than were loaded.
        for(VideoData videoData : videoDatas) {

            if(videoMeetsAgeGate(videoData, mContext)) {
                newVideoItemsList.add(new VideoListItem(videoData));
            }
        }

        // Notify adapter
        insertItems(newVideoItemsList);

        // The count logged is taken before the age filter.
        DefaultLogger.i(TAG, "onLoadFinished -  newCount=" + videoDatas.size());
    }

    @Override
    public void onLoadFailed() {
        // Only clears the loading state; the failed flag is not set from here.
        setLoading(false);
    }

    @Override
    public void onLoadStateChanged() {
    }


    // -------------------------------------------------
    // Public Methods


    public void setCachedIDList(List<String> cachedIds) {

        VideoDataCache cache = GalsalioContext.getInstance().getVideoCache();
        // Each call builds a new source for the given ids and loads them all; items already in the
        // list are not cleared, so new results are appended after them.
        mVideoSource = new SearchVideoSource(mContext, cache, mRestApi, this);
        mVideoSource.initWithIdList(cachedIds);
        mVideoSource.loadAllVideos();
    }

    public void setEmptyIDsList() {
        mVideoSource = null;
        mVideoItemsList.clear();
        updateEmptyView();
    }


    public List<String> getCacheIDsList() {
        // Null when no source exists, that is before setCachedIDList or after setEmptyIDsList.
        return mVideoSource == null ? null : mVideoSource.getVideoIds();
    }
}
