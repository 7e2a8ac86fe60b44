/*
 * Abstract recycler adapter that holds a list of video or sticky items and keeps three optional
 * overlay views (empty, loading, load-failed) in step with it. Subclasses supply isEmptyList and
 * the item views, and change the list through insertItems, replaceItems or removeItem. Those
 * methods send the matching change notifications and refresh the overlay whenever the list goes to
 * or from empty. The loading and failed flags are set through setLoading, setMoreLoading and
 * setLoadingFailed, and updateEmptyView picks at most one overlay from them. Items are looked up
 * by the video id, or by the sticky id when an item has no video.
 */
package com.galsalio.sdk.ui.video.adapters;

import android.content.Context;
import android.view.View;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.video.VideoListItem;
import com.galsalio.sdk.ui.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generic Video List Adapter
 *
 * Keeps a list of {@link VideoListItem}s and switches between the empty,
 * loading and loading-failed views.
 * Use {@link #getListItemViewType(int)} to add different views.
 *
 */
abstract public class BaseVideoListAdapter extends BaseRecyclerAdapter<VideoListItem> {


    /**
     * Subclasses also edit this list directly, and must then send their own change notifications
     * and overlay updates.
     */
    protected List<VideoListItem> mVideoItemsList = new ArrayList<>();


    public BaseVideoListAdapter() {
        bindViewOnSameItem = false;
    }


    // -------------------------------------------------
    // Empty View

    private boolean useEmpty = true;
    private View mEmptyView;
    private View mLoadingView;
    private View mLoadingFailedView;


    /**
     * Only setLoading and setMoreLoading change this flag, and starting a load also clears
     * isLoadFailed.
     */
    private boolean isLoading;
    private boolean isLoadFailed;

    public void setUseEmpty(boolean useEmpty) {
        this.useEmpty = useEmpty;
    }

    /**
     * Priority: the failed view wins if it exists, then the loading view while loading or after a
     * failure with no failed view set, then the empty view. Example: isLoadFailed true and
     * mLoadingFailedView null with a loading view set gives the loading view. With nothing chosen,
     * all three are hidden.
     */
    protected void updateEmptyView() {

        boolean empty = isEmptyList();
        View visibleView = null;

        if ( mLoadingFailedView != null && isLoadFailed ) {
            // Loading Failed
            visibleView = mLoadingFailedView;
        }
        else if ( mLoadingView != null &&  (isLoading || isLoadFailed) ) {
            // Loading
            visibleView = mLoadingView;
        }
        else if(empty && useEmpty) {
            // Empty
            visibleView = mEmptyView;
        }

        // Update
        showIfMatches(mLoadingView, visibleView);
        showIfMatches(mLoadingFailedView, visibleView);
        showIfMatches(mEmptyView, visibleView);
    }

    private void showIfMatches(View comparedView, View visibleView) {
        if(comparedView != null)
        {
            // Hidden views become INVISIBLE, not GONE, so they keep their layout space.
            comparedView.setVisibility(comparedView == visibleView ? View.VISIBLE : View.INVISIBLE);
        }
    }


    abstract public boolean isEmptyList();


    public void setEmptyView(View emptyView)
    {
        this.mEmptyView = emptyView;
        updateEmptyView();
    }

    public void setLoadingView(View loadingView)
    {
        this.mLoadingView = loadingView;
        updateEmptyView();
    }

    public void setLoadingFailedView(View loadingFailedView)
    {
        this.mLoadingFailedView = loadingFailedView;
        updateEmptyView();
    }

    public void setLoading(boolean loading)
    {
        isLoading = loading;
        if(loading)
        {
            // Stopping a load leaves the failed flag as it was.
            isLoadFailed = false;
        }
        updateEmptyView();
    }

    @Override
    public void setMoreLoading(boolean moreLoading) {
        isLoading = moreLoading;
        if (moreLoading)
            isLoadFailed = false;
        // Unlike setLoading, this does not refresh the overlay here.
        super.setMoreLoading(moreLoading);
    }

    public void setLoadingFailed()
    {
        // isLoading is left unchanged, but the failed view still takes priority when one is set.
        isLoadFailed = true;
        updateEmptyView();
    }


    // -------------------------------------------------
    // Video List Model Manipulation

    public int getPositionFromId(String id)
    {
        // Gives -1 when no item has this id, since the lookup returns null and the list is not
        // expected to hold null entries.
        return getItemPosition( getItemById(id) );
    }

    @Override
    public int getListItemCount() {
        return mVideoItemsList.size();
    }

    @Override
    public List<VideoListItem> getItems() {
        return mVideoItemsList;
    }

    @Override
    public VideoListItem getItemAtPos(int position) {
        // Out-of-range positions, including any position in an empty list, give null instead of
        // throwing.
        if(mVideoItemsList.size() > 0 && position >= 0 && position < mVideoItemsList.size())
        {
            return mVideoItemsList.get(position);
        }
        else
            return null;
    }

    @Override
    public VideoListItem getItemById(Object id) {
        // An item with a video is matched only by its video id, and its sticky is ignored. Items
        // with neither are skipped. A null id matches nothing.
        if ( id != null )
            for(VideoListItem item : mVideoItemsList)
            {
                if(item.video != null)
                {
                    if( id.equals( item.video.getId() ) )
                        return item;
                }
                else if ( item.sticky != null) {
                    if( id.equals( item.sticky.getNormalStickyId() ) )
                        return item;
                }
            }

        return null;
    }

    @Override
    public int getItemPosition(VideoListItem item) {
        return mVideoItemsList.indexOf(item);
    }

    @Override
    public Object getItemIdObj(VideoListItem item) {
        // Same id rule as getItemById, so ids from here can be looked up again there.
        return item.video != null ? item.video.getId() : item.sticky != null ? item.sticky.getNormalStickyId() : null;
    }

    public void removeItemById(String id) {
        removeItem(getItemById(id));
    }

    public void removeItem(VideoListItem item ) {
        if(item != null && mVideoItemsList != null) {
            int removePosition = mVideoItemsList.indexOf(item);
            if (removePosition >= 0) {
                mVideoItemsList.remove(removePosition);
                notifyItemRemoved(removePosition);

                // The overlay is refreshed only when the last item goes, since that is the only
                // change a removal makes to the empty state.
                if(mVideoItemsList.size() <= 0)
                    updateEmptyView();
            }
        }

    }

    // -------------------------------------------------


    /**
     * Return the type of view at position
     *
     * Make sure to override if using different types
     * @param position Position on the list
     * @return View type
     */
    @Override
    protected int getListItemViewType(int position) {
        // Unlike getItemAtPos, this has no bounds check and throws for an invalid position.
        return mVideoItemsList.get( position ).type;
    }


    protected void insertItems(List<VideoListItem> newList) {
        if(newList.size() == 0)
        {
            // No items to insert
            return;
        }

        int insertPosition = mVideoItemsList.size();
        mVideoItemsList.addAll(newList);

        // Filling an empty list refreshes everything and the overlay. Otherwise only the new range
        // is reported, e.g. 3 items plus 2 gives a range insert at 3 of 2.
        if (insertPosition == 0) {
            // Update empty view
            updateEmptyView();

            // All the list changed
            notifyDataSetChanged();
        } else {
            // Only items inserted
            notifyItemRangeInserted(insertPosition, newList.size());
        }
    }


    protected void insertItems(int insertPosition, List<VideoListItem> newList) {
        if(newList.size() == 0)
        {
            // No items to insert
            return;
        }

        int previousSize = mVideoItemsList.size();

        // A position at or past the end appends. Example: size 5, position 8, 2 items are appended
        // and reported as inserted at 5.
        if(insertPosition < previousSize)
        {
            mVideoItemsList.addAll(insertPosition, newList);
        }
        else
        {
            mVideoItemsList.addAll(newList);
        }

        if (previousSize == 0) {

            // Update empty view
            updateEmptyView();

            // All the list changed
            notifyDataSetChanged();
        } else {
            // Only items inserted; positions past the end were appended
            notifyItemRangeInserted(Math.min(insertPosition, previousSize), newList.size());
        }
    }

    protected void replaceItems(List<VideoListItem> newList) {
        mVideoItemsList.clear();
        mVideoItemsList.addAll(newList);
        // The full-change notice is sent whether the list grew, shrank or emptied, and the overlay
        // follows it.
        notifyDataSetChanged();

        // Update empty view
        updateEmptyView();
    }

    // -------------------------------------------------
    // VideoData Management

    public boolean videoMeetsAgeGate(VideoData video, Context context) {
        // Starts true, so a video whose bundle is not found passes the gate.
        boolean ageGate = true;
        int age = GalsalioContext.getInstance().getConfiguration().getUserAge(context);
        // Check age restriction
        CharBundle bundle = GalsalioContext.getInstance().getContentModel().getBundle(video.getBundleId());
        if(bundle != null) {
            ageGate = bundle.isAvailableForAge(age);
        }
        return ageGate;
    }

}
