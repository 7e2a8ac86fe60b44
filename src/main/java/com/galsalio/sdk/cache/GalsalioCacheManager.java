/*
 * Keeps one process-wide image loading setup. getInstance gives the single manager. init builds a
 * Volley request queue whose disk cache sits in an images folder under the app's cache directory,
 * and an ImageLoader that checks the shared memory cache before using that queue. The memory cache
 * is made once with the manager and outlives re-inits, so bitmaps stay cached across a change of
 * application context. getImageLoader returns null until init has run.
 */
package com.galsalio.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.galsalio.sdk.logging.DefaultLogger;

import java.io.File;

/**
 * The image cache: a request queue that loads images over HTTP (with Volley's disk cache) and a
 * memory cache of the loaded bitmaps.
 */
public class GalsalioCacheManager {

    private static final String TAG = DefaultLogger.makeLogTag(GalsalioCacheManager.class);
    private static GalsalioCacheManager sInstance;

    /**
     * The budget is an eighth of the heap limit, in bytes to match sizeOf below; for example, a
     * 256 MB limit gives 33554432 bytes of bitmaps.
     */
    private final ImageCache mCache = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 8));
    private Context mContext;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    public static synchronized GalsalioCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new GalsalioCacheManager();
        }
        return sInstance;
    }

    /** Starts the request queue of the application; a later call for the same application keeps it. */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing application contexts means any context of the same app reuses the running
        // queue. A different application context stops the old queue before a new one replaces it.
        if (mQueue != null && mContext == appContext) {
            return;
        }
        if (mQueue != null) {
            mQueue.stop();
        }
        DefaultLogger.d(TAG, "init");
        mContext = appContext;
        mQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "images")),
                new BasicNetwork(new HurlStack()));
        mQueue.start();
        mImageLoader = new ImageLoader(mQueue, mCache);
    }

    public ImageCache getGalsalioCache() {
        return mCache;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /** Bitmaps by request key, up to a byte budget. */
    public static class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        ImageCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Each entry counts as the byte size of its pixels, so eviction follows the byte
            // budget set above rather than the number of entries.
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

        public void clearCache() {
            DefaultLogger.d(TAG, "clearCache");
            evictAll();
        }
    }
}
