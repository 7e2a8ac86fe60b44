package com.galsalio.sdk.cache.extra;

import android.content.Context;

// SKELETON
public class ExtendedImageView extends android.widget.ImageView {
    public void clearImage() {
    }
    public void reloadIfFailed() {
    }
    public void setCallbacks(ImageConstants.IImgLoadCallback p0) {
    }
    public void setErrorImageResId(int p0) {
    }
    public void setImageUrl(String p0) {
    }
    public ExtendedImageView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
