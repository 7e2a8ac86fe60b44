/*
 * Splits a RecyclerView adapter between this class and subclasses. This class owns positions, view
 * types, holders and the optional loading row. Subclasses supply item access and plain-view
 * create, bind and recycle hooks. Each holder records the item it was last bound to, which makes
 * same-item skipping and recycle callbacks possible. A scroll listener is added while the adapter
 * is attached and removed when it is detached.
 */
package com.galsalio.sdk.ui.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galsalio.sdk.ui.video.events.VideoEventBus;
import com.galsalio.sdk.ui.video.events.VideoItemEventHandler;

import java.util.List;

/**
 * RecyclerView adapter over a list of items of type T. Subclasses create and bind plain views
 * (onCreateView / onBindView / onRecycledView); the view holders, which remember the item they
 * show, stay in here. While setMoreLoading(true) is on, one extra row with a progress bar follows
 * the items. The scrolling of the list is announced on VideoEventBus, so that the cards can
 * close their dialogs and let go of the focus when scrolled away.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the progress row shown after the items while more of them load. */
    public static final int VIEW_TYPE_MORE_LOADING = Integer.MIN_VALUE;

    /**
     * When false, a holder that already shows the very same item is not bound to it again, for
     * example after notifyDataSetChanged.
     */
    protected boolean bindViewOnSameItem = true;

    /**
     * When true, getItemCount reports one row more than the list, and that last position is the
     * progress row.
     */
    private boolean mMoreLoading = false;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A new event object is posted on every scroll callback, even for a distance of a few
            // pixels.
            VideoEventBus.get().post(new VideoItemEventHandler.ListScrollEvent());
        }
    };

    public BaseRecyclerAdapter() {
    }

    /**
     * The hooks below are indexed only within the list, from 0 to getListItemCount() minus 1. The
     * progress row never reaches them.
     */
    public abstract T getItemAtPos(int position);

    public abstract T getItemById(Object id);

    public abstract Object getItemIdObj(T item);

    public abstract int getItemPosition(T item);

    public abstract List<T> getItems();

    public abstract int getListItemCount();

    /**
     * Subclass view types must differ from Integer.MIN_VALUE, which is taken by the progress row.
     */
    protected int getListItemViewType(int position) {
        return 0;
    }

    public abstract View onCreateView(ViewGroup parent, int viewType, LayoutInflater inflater);

    public abstract void onBindView(View view, T item, int position);

    public abstract void onRecycledView(View view, T item, int position);

    public void setMoreLoading(boolean moreLoading) {
        // Repeating the same state is ignored, so the row is never inserted or removed twice.
        if (moreLoading != mMoreLoading) {
            mMoreLoading = moreLoading;
            if (moreLoading) {
                // The row's position is the current list size. With 10 items it goes in at
                // position 10, and the count becomes 11.
                notifyItemInserted(getListItemCount());
            } else {
                // The list must be the same size as when the row was added, or this removal points
                // at the wrong position.
                notifyItemRemoved(getListItemCount());
            }
        }
    }

    @Override
    public int getItemCount() {
        return getListItemCount() + (mMoreLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the progress row. With 10 items and loading on,
        // position 10 gets VIEW_TYPE_MORE_LOADING.
        return position >= getListItemCount() ? VIEW_TYPE_MORE_LOADING : getListItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MORE_LOADING) {
            // The progress row is built in code, full width with a centred spinner, so no layout
            // resource is needed.
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view = row;
        } else {
            view = onCreateView(parent, viewType, LayoutInflater.from(parent.getContext()));
        }
        // Every view, including the progress row, is wrapped in the same holder type. This is why
        // onViewRecycled relies on the holder's item being null for the progress row.
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The progress row has no item and is never bound.
        if (viewHolder.getItemViewType() == VIEW_TYPE_MORE_LOADING) {
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        T item = getItemAtPos(position);
        // Same means the very same object, compared with ==. An equal but different instance is
        // still bound.
        if (!bindViewOnSameItem && item != null && item == holder.item) {
            return;
        }
        // The item is recorded before binding, so recycling reports the item the view actually
        // shows.
        holder.item = item;
        onBindView(holder.itemView, item, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The scroll listener lives only while the adapter is attached. Re-attaching to another
        // RecyclerView moves it along.
        recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The listener is removed before the superclass call, so no scroll events arrive after
        // detachment.
        recyclerView.removeOnScrollListener(mScrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        if (viewHolder instanceof BaseRecyclerAdapter.ItemHolder) {
            ItemHolder holder = (ItemHolder) viewHolder;
            if (holder.item != null) {
                // The adapter position can be RecyclerView.NO_POSITION (-1) when the item has
                // already been removed from the data.
                onRecycledView(holder.itemView, holder.item, holder.getAdapterPosition());
                // Clearing the item makes the next bind run even when bindViewOnSameItem is false
                // and the same item comes back.
                holder.item = null;
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * The item last bound to this holder. It stays null for the progress row and after
         * recycling.
         */
        T item;

        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
