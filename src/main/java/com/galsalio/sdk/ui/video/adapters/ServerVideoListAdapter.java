/*
 * Fills a paged video list from a data source and keeps it in step with that source. init builds a
 * PublicVideoSource with the shared video cache and this adapter as listener, then starts the
 * first load. The source answers through onLoadFinished, onLoadFailed and onLoadStateChanged.
 * onLoadFinished keeps only published videos that pass the age gate and then replaces, appends to
 * or inserts into mVideoItemsList. Each row bind asks the source whether to fetch more, which
 * gives paging while scrolling. A swipe-to-refresh gesture goes back to the source through
 * refresh.
 */
package com.galsalio.sdk.ui.video.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalio.sdk.R;
import com.galsalio.sdk.content.VideoRestAPI;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.VideoMetaInfo;
import com.galsalio.sdk.models.video.VideoListItem;
import com.galsalio.sdk.ui.video.views.VideoListItemView;
import com.galsalio.sdk.video.loader.IVideoDataSource;
import com.galsalio.sdk.video.loader.PublicVideoSource;
import com.galsalio.sdk.video.loader.VideoDataCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Video list adapter
 */

public class ServerVideoListAdapter extends BaseVideoListAdapter implements IVideoDataSource.VideoDataSourceListener {

    private static final String TAG = DefaultLogger.makeLogTag(ServerVideoListAdapter.class);

    /**
     * Stays null until init runs; isInitialized and refresh test for that.
     */
    protected IVideoDataSource mVideoDataSource;
    protected FragmentActivity mActivity;

    /**
     * Passed to every bound video row, both as its category and as its source.
     */
    public String catStringID;
    private SwipeRefreshLayout swipeRefreshLayout;

    private boolean mStickyCardsEnabled;

    private Context mContext;

    private Comparator<VideoMetaInfo> mFeedComparator = new Comparator<VideoMetaInfo>() {

        @Override
        public int compare(VideoMetaInfo item1, VideoMetaInfo item2) {
            return (item1.timeStamp.compareTo(item2.timeStamp));
        }
    };

    /**
     * This constructor leaves mActivity null, so video rows are bound with a null activity.
     */
    public ServerVideoListAdapter(Context ctx) {
        mContext = ctx;
    }

    public ServerVideoListAdapter(FragmentActivity activity) {
        mContext = activity;
        mActivity = activity;
    }

    /**
     * Must run before rows are bound, since onBindView calls mVideoDataSource without a null
     * check.
     */
    public void init(VideoRestAPI api, String destination, String id, boolean stickyCards) {
        mStickyCardsEnabled =stickyCards;
        // setLoading(true) below clears the list too; both leave a new category starting from an
        // empty list.
        mVideoItemsList.clear();
        catStringID =id;
        VideoDataCache cache = GalsalioContext.getInstance().getVideoCache();
        // Passing this makes the adapter the receiver of every load callback from the new source.
        mVideoDataSource = new PublicVideoSource(mContext, api, cache, destination, this);
        setLoading(true);
        mVideoDataSource.loadFirst();

    }

    public boolean isInitialized() {
        return mVideoDataSource != null;
    }

    @Override
    public void onLoadFinished(List<VideoData> videoDataList, int insertAtPosition) {
        setLoading(false);

        final List<VideoListItem> newItems = new ArrayList<>();

        for (VideoData video : videoDataList) {
            // Null entries are dropped without a log, while unpublished or age-gated ones are
            // logged and counted as skipped.
            if (video != null) {
                if (video.isPublished() && videoMeetsAgeGate(video, mContext)) {
                    newItems.add(new VideoListItem(video));
                } else {
                    DefaultLogger.w(TAG, "onLoadFinished - skipping unpublished video - " + video.getId());
                }
            }
        }
        DefaultLogger.d(TAG, "newItems Size - " + newItems.size());
        DefaultLogger.d(TAG, "mVideoItemsList Size - " + mVideoItemsList.size());
        // If every video was filtered out, nothing is inserted and no skipped count reaches the
        // source.
        if (newItems.size() != 0 && mVideoItemsList != null) {
            int listPosition = mVideoItemsList.size();
            // -2 replaces the list, -1 appends to it
            if(insertAtPosition == -2){
                listPosition = 0;
            }
            if(mStickyCardsEnabled && listPosition==0){
            }
            // Any value other than -2 or -1 is used as the index to insert the batch at.
            if(insertAtPosition == -2){
                replaceItems(newItems);
            }else if (insertAtPosition == -1){
                insertItems(newItems);
            }else{
                insertItems(insertAtPosition, newItems);
            }

            DefaultLogger.i(TAG, "onLoadFinished cat=" + catStringID +
                    " videos skipped=" + (videoDataList.size() - newItems.size())  +
                    "\nNew videos added= " + newItems.size());

            // The source is told how many videos were filtered out, e.g. 20 received with 3
            // dropped reports 3.
            mVideoDataSource.addSkippedVideos(videoDataList.size() - newItems.size());
        } else {
            DefaultLogger.d(TAG, "onLoadFinished - nothing to add");
        }
    }

    @Override
    public void onLoadFailed() {
        // Ends the loading state and stops the swipe spinner; items already in the list stay as
        // they are.
        setLoading(false);
    }

    @Override
    public void onLoadStateChanged() {
        // Copies the source's loading flag into the base class's more-loading state after each
        // change.
        if (mVideoDataSource.isLoading()) {
            setMoreLoading(true);
        } else {
            setMoreLoading(false);
        }
    }

    @Override
    public boolean isEmptyList() {
        // Only TYPE_VIDEO items count, so a list that holds only other item types is reported as
        // empty.
        boolean isEmpty = true;
        if (mVideoItemsList.size() != 0) {
            for (VideoListItem i : mVideoItemsList) {
                if (i.type == VideoListItem.TYPE_VIDEO) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return isEmpty;
    }

    @Override
    public View onCreateView(ViewGroup parent, int viewType, LayoutInflater inflater) {
        // A view type with no matching case returns null.
        View view = null;
        switch (viewType) {
            case VideoListItem.TYPE_VIDEO:
                view = inflater.inflate(R.layout.view_video_item_container, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_sticky_card, parent, false);

                break;
        }
        return view;
    }

    @Override
    public void onRecycledView(View view, VideoListItem item, int position) {
        // Only video rows are cast to VideoListItemView and recycled; other types are left alone.
        if (item.type == VideoListItem.TYPE_VIDEO) {
            VideoListItemView vlv = (VideoListItemView) view;
            vlv.recycleView();
        }
    }

    @Override
    public void onBindView(View view, VideoListItem item, int position) {
        if (item.type == VideoListItem.TYPE_VIDEO) {
            onBindVideoView((VideoListItemView) view, item.video, position);
        }
        // Runs on every bind, for any item type, with the position and current size, so the source
        // can fetch the next page near the end.
        mVideoDataSource.loadMoreIfNecessary(position, mVideoItemsList.size());
    }

    private void onBindVideoView(VideoListItemView view, VideoData video, int position) {
        view.setVideo(video, catStringID, mActivity);
        view.setSource(catStringID);
    }

    public void refresh() {
        if (mVideoDataSource != null) {
            mVideoDataSource.refreshList();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Clearing at the start of a load, and notifying, keeps old rows from showing while new
        // ones load.
        if (isLoading&& mVideoItemsList  != null) {
            mVideoItemsList.clear();
            notifyDataSetChanged();
        }
        // The spinner is stopped whenever loading ends, whether the load succeeded or failed.
        if (!isLoading && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.setLoading(isLoading);
    }

    public void setSwipeView(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // A pull gesture calls refresh, which does nothing until init has created the data source.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }


}
