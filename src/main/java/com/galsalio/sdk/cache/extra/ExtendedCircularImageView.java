package com.galsalio.sdk.cache.extra;

import android.content.Context;

// SKELETON
public class ExtendedCircularImageView extends ExtendedImageView {
    public void clearImage() {
    }
    public void setDefaultImageResId(int p0) {
    }
    public void setErrorImageResId(int p0) {
    }
    public void setImageUrl(String p0, boolean p1) {
    }
    public ExtendedCircularImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
