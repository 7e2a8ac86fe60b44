package com.galsalio.sdk.video.loader;

import android.content.Context;
import com.galsalio.sdk.content.VideoRestAPI;

// SKELETON
public class PublicVideoSource implements IVideoDataSource {
    public PublicVideoSource(Context p0, VideoRestAPI p1, VideoDataCache p2, String p3, IVideoDataSource.VideoDataSourceListener p4) {
    }
    public void addSkippedVideos(int p0) {
    }
    public boolean isLoading() {
        return false;
    }
    public void loadFirst() {
    }
    public void loadMoreIfNecessary(int p0, int p1) {
    }
    public void refreshList() {
    }
}
