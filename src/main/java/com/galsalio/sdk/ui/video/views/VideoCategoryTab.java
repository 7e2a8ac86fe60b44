package com.galsalio.sdk.ui.video.views;

import android.content.Context;
import android.widget.TextView;

// SKELETON
public class VideoCategoryTab extends android.widget.TextView {
    public void setTabColorId(int p0) {
    }
    public VideoCategoryTab(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
