package com.galsalio.sdk.video.loader;

import android.content.Context;
import com.galsalio.sdk.content.VideoRestAPI;
import java.util.List;

// SKELETON
public class SearchVideoSource {
    public SearchVideoSource(Context p0, VideoDataCache p1, VideoRestAPI p2, IVideoDataSource.VideoDataSourceListener p3) {
    }
    public List<String> getVideoIds() {
        return null;
    }
    public void initWithIdList(List<String> p0) {
    }
    public void loadAllVideos() {
    }
    public void loadMoreIfNecessary(int p0, int p1) {
    }
}
