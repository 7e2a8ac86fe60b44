package com.galsalio.sdk.ui.video.views;

import android.content.Context;
import com.galsalio.sdk.models.VideoData;

// SKELETON
public class MoreOptsDialog extends android.widget.LinearLayout {
    public void closeMoreOptsDialog() {
    }
    public void initVideoOpts() {
    }
    public void populateMoreOptsMenu(VideoData p0) {
    }
    public void toggleDialogVisibility() {
    }
    public MoreOptsDialog(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
