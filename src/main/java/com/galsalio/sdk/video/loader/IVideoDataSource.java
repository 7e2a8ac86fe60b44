/*
 * The contract between a paged video list and its adapter. Results and load-state changes come
 * back through VideoDataSourceListener.
 */
package com.galsalio.sdk.video.loader;

import com.galsalio.sdk.models.VideoData;

import java.util.List;

/**
 * Loads a video list page by page for an adapter, which reports back how many of the delivered
 * videos it did not show.
 */
public interface IVideoDataSource {
    /**
     * Adds to the count of delivered videos that were not shown, which moves the server offset of
     * the next page.
     */
    void addSkippedVideos(int count);
    boolean isLoading();
    void loadFirst();
    /**
     * position is the item being bound and listSize is the adapter's current count.
     */
    void loadMoreIfNecessary(int position, int listSize);
    void refreshList();

    public interface VideoDataSourceListener {
        void onLoadFailed();

        /**
         * insertAtPosition: -2 replaces the list, -1 appends, any other value inserts there.
         */
        void onLoadFinished(List<VideoData> videos, int insertAtPosition);
        /**
         * Fired whenever isLoading may have changed.
         */
        void onLoadStateChanged();
    }
}
