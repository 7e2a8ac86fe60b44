package com.galsalio.sdk.cache.extra;

// SKELETON
public class ImageConstants {

    public interface IImgLoadCallback {
        void onImageLoadError();
        void onImageLoaded();
    }
}
