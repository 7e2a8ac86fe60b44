/*
 * Holds decoded bitmaps in a SparseArray keyed by CachedImage.getKey(). A request set marks keys
 * already asked for. Resource images decode synchronously in cacheBitmap. URL images go to a
 * lazily created single-thread executor, and the result is posted back to the main thread before
 * either structure is touched. Calling cacheBitmap on the main thread therefore keeps all access
 * on one thread.
 */
package com.galsalio.sdk.ui.pager.cache;

import static com.galsalio.sdk.logging.DefaultLogger.e;
import static com.galsalio.sdk.logging.DefaultLogger.makeLogTag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmaps of the pager's transitions by key. Resources are decoded when they are cached; URL
 * images load on a background thread, and getBitmap returns null until they have arrived (the
 * transitions then draw nothing).
 */
public class BitmapPagerCache {
    private static final String TAG = makeLogTag(BitmapPagerCache.class);

    private final Context mContext;
    private final SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();
    /**
     * Keys that were asked for, including loads still in flight. A key is removed again when its
     * load fails, so a later request retries it.
     */
    private final Set<Integer> mRequested = new HashSet<Integer>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first URL request. A single thread means URL images load one after another,
     * in request order.
     */
    private ExecutorService mLoader;

    public BitmapPagerCache(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Each key is loaded once; later calls for it do nothing.
     */
    public void cacheBitmap(final CachedImage image) {
        final int key = image.getKey();
        // The key is added before loading, so a second request made while a URL load is still
        // running returns here as well.
        if (!mRequested.add(key)) {
            return;
        }
        if (image.url == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), image.resId);
            if (bitmap == null) {
                e(TAG, "Could not decode resource " + image.resId);
                // The key is released so that a later call tries to decode the resource again.
                mRequested.remove(key);
            } else {
                mBitmaps.put(key, bitmap);
            }
            return;
        }
        if (mLoader == null) {
            mLoader = Executors.newSingleThreadExecutor();
        }
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadUrl(image.url);
                // The result is handed to the main looper, so the SparseArray and the HashSet are
                // only written on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            // A failed download leaves no bitmap and frees the key for another
                            // attempt.
                            mRequested.remove(key);
                        } else {
                            mBitmaps.put(key, bitmap);
                        }
                    }
                });
            }
        });
    }

    public void cacheBitmap(int resId, float startPage, float endPage) {
        cacheBitmap(new CachedImage(resId, startPage, endPage));
    }

    public Bitmap getBitmap(int key) {
        return mBitmaps.get(key);
    }

    private static Bitmap loadUrl(String url) {
        try {
            // A string without "://" is treated as a local file path and decoded directly.
            // Anything with a scheme is opened through java.net.URL.
            if (!url.contains("://")) {
                return BitmapFactory.decodeFile(url);
            }
            InputStream in = new URL(url).openStream();
            try {
                // A stream that is not a decodable image gives null here rather than an exception,
                // and the caller treats that as a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            e(TAG, "Could not load " + url, ex);
            return null;
        }
    }
}
