/*
 * Holds the callback interface that ExtendedImageView calls when each load ends, with either
 * success or failure.
 */
package com.galsalio.sdk.cache.extra;

/**
 * Types shared by the cached image views.
 */
public class ImageConstants {

    /** Told when an image of a view has loaded or failed to load. */
    public interface IImgLoadCallback {
        void onImageLoadError();

        void onImageLoaded();
    }
}
