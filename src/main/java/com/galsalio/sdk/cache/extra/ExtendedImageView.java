/*
 * Each setImageUrl cancels the previous request, records the URL, may show the placeholder and
 * runs load. load picks a source by scheme: http or https goes through the shared ImageLoader, and
 * anything else is decoded from disk on the calling thread. Both paths end in onLoaded or
 * onLoadError, which clear the request handle, set the picture and tell the optional callbacks.
 * mFailed remembers a failure so that reloadIfFailed can retry the same URL.
 */
package com.galsalio.sdk.cache.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galsalio.sdk.cache.GalsalioCacheManager;
import com.galsalio.sdk.logging.DefaultLogger;

/**
 * An ImageView that shows the image of a URL: loaded over HTTP through the image cache, or read
 * from a local file for a path or file URI. Shows the default image while loading and the error
 * image when loading fails.
 */
public class ExtendedImageView extends ImageView {

    private static final String TAG = DefaultLogger.makeLogTag(ExtendedImageView.class);

    private String mUrl;
    /**
     * Set by onLoadError and cleared at the start of every load and by clearImage; together with a
     * non-null URL it is what reloadIfFailed checks.
     */
    private boolean mFailed;
    /**
     * A resource id of 0 here and in mErrorImageResId means none, and the code then skips
     * setImageResource.
     */
    private int mDefaultImageResId;
    private int mErrorImageResId;
    private ImageConstants.IImgLoadCallback mCallbacks;
    private ImageLoader.ImageContainer mRequest;

    public ExtendedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(ImageConstants.IImgLoadCallback callbacks) {
        mCallbacks = callbacks;
    }

    /** Shown while an image loads. */
    public void setDefaultImageResId(int resId) {
        mDefaultImageResId = resId;
    }

    /** Shown when an image could not be loaded. */
    public void setErrorImageResId(int resId) {
        mErrorImageResId = resId;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, true);
    }

    /** Loads the image of the URL; with showDefaultWhileLoading the default image shows until it is there. */
    public void setImageUrl(String url, boolean showDefaultWhileLoading) {
        cancelRequest();
        mUrl = url;
        if (showDefaultWhileLoading && mDefaultImageResId != 0) {
            setImageResource(mDefaultImageResId);
        }
        load();
    }

    /** Cancels a load in progress and shows nothing. */
    public void clearImage() {
        cancelRequest();
        mUrl = null;
        mFailed = false;
        setImageDrawable(null);
    }

    /** Loads the image again when its last load failed. */
    public void reloadIfFailed() {
        if (mFailed && mUrl != null) {
            DefaultLogger.d(TAG, "reloading " + mUrl);
            load();
        }
    }

    private void cancelRequest() {
        if (mRequest != null) {
            mRequest.cancelRequest();
            mRequest = null;
        }
    }

    private void load() {
        mFailed = false;
        if (mUrl == null || mUrl.isEmpty()) {
            onLoadError("no url");
        } else if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
            // The URL is captured so the callbacks can tell whether the view still wants this
            // image. If setImageUrl or clearImage changed mUrl in the meantime, a late answer is
            // dropped instead of showing a stale picture.
            final String url = mUrl;
            mRequest = GalsalioCacheManager.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // an immediate answer without a bitmap only says that the load has started
                    if (response.getBitmap() != null && url.equals(mUrl)) {
                        onLoaded(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (url.equals(mUrl)) {
                        onLoadError(String.valueOf(error));
                    }
                }
            });
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(mUrl.startsWith("file:") ? Uri.parse(mUrl).getPath() : mUrl);
            if (bitmap != null) {
                onLoaded(bitmap);
            } else {
                onLoadError("cannot read file");
            }
        }
    }

    private void onLoaded(Bitmap bitmap) {
        mRequest = null;
        setImageBitmap(bitmap);
        if (mCallbacks != null) {
            mCallbacks.onImageLoaded();
        }
    }

    private void onLoadError(String reason) {
        DefaultLogger.w(TAG, "could not load image " + mUrl + " - " + reason);
        mRequest = null;
        mFailed = true;
        if (mErrorImageResId != 0) {
            setImageResource(mErrorImageResId);
        }
        if (mCallbacks != null) {
            mCallbacks.onImageLoadError();
        }
    }
}
