package com.galsalio.sdk.video.loader;

import com.galsalio.sdk.models.VideoData;
import java.util.List;

// SKELETON
public interface IVideoDataSource {
    void addSkippedVideos(int p0);
    boolean isLoading();
    void loadFirst();
    void loadMoreIfNecessary(int p0, int p1);
    void refreshList();

    public interface VideoDataSourceListener {
        void onLoadFailed();
        void onLoadFinished(List<VideoData> p0, int p1);
        void onLoadStateChanged();
    }
}
