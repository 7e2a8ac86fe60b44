package com.galsalio.sdk.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.ui.base.BaseFragment;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;

// SKELETON
public class VideoDetailFragment extends com.galsalio.sdk.ui.base.BaseFragment {
    public VideoDetailFragment() {
    }
    public String TAG;
    public VideoListItemController mGalsalioVideoController;
    public VideoDetailFragment.Listener mListener;
    public int getButtonMode() {
        return 0;
    }
    public VideoData getVideo() {
        return null;
    }
    public boolean getmIsProcessing() {
        return false;
    }
    public boolean isTitleSet() {
        return false;
    }
    protected View onChildCreateView(LayoutInflater p0, ViewGroup p1, Bundle p2) {
        return null;
    }
    public void saveTitleAndTags(VideoDatabaseHelper.IVideoWriteCallback p0) {
    }
    public void setButtonMode(int p0) {
    }
    public void setmIsProcessing(boolean p0) {
    }
    protected void updateButtons() {
    }
    public interface Listener {
        void onSaveVideo(com.galsalio.sdk.models.VideoData video);
    }
}
