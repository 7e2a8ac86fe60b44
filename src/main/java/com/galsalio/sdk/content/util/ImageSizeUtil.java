package com.galsalio.sdk.content.util;

import android.content.Context;

// SKELETON
public class ImageSizeUtil {
    public ImageSizeUtil(Context p0) {
    }
}
