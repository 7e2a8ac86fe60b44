/*
 * Collects the distinct, non-empty image urls of a bundle's story characters and stages, then
 * requests each one through the shared Volley ImageLoader. The first failure cancels every
 * request. Only bitmaps that arrive while mIsDownloading is true count toward progress.
 */
package com.galsalio.sdk.tasks;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galsalio.sdk.cache.GalsalioCacheManager;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.BGStage;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads the images of an acquired bundle (its stories' characters and stages) into the image
 * cache, reporting each finished image. Runs on the main thread.
 */
public class BundleDownloader {
    private static final String TAG = DefaultLogger.makeLogTag(BundleDownloader.class);

    public interface BundleDownloadListener {
        void onBundleDownloadCanceled();
        void onBundleDownloadError();
        void onBundleDownloadFinished();
        void onBundleDownloadProgress(int current, int total);
        void onBundleDownloadStarted(int total);
    }

    private final BundleDownloadListener mListener;
    /**
     * Requests of the current download, kept so they can be cancelled; cleared when the download
     * finishes or is cancelled.
     */
    private final List<ImageLoader.ImageContainer> mRequests = new ArrayList<ImageLoader.ImageContainer>();
    /**
     * Callbacks that arrive after finish, an error or a cancel see false and are ignored.
     */
    private boolean mIsDownloading;
    private int mDone;
    private int mTotal;

    public BundleDownloader(BundleDownloadListener listener) {
        mListener = listener;
    }

    public void downloadPurchasedBundle(CharBundle bundle) {
        // A new call first cancels any earlier download without telling the listener, so progress
        // counts never mix.
        cancelRequests();
        // LinkedHashSet drops repeated urls and keeps their order: a story whose character and
        // stage share one image counts it once.
        Set<String> urls = new LinkedHashSet<String>();
        for (CharStory story : bundle.getStories()) {
            addUrl(urls, story.characterImage);
            for (BGStage stage : story.getStages()) {
                addUrl(urls, stage.stageImage);
            }
        }
        DefaultLogger.d(TAG, "downloading bundle " + bundle.getId() + " - " + urls.size() + " images");
        mIsDownloading = true;
        mDone = 0;
        mTotal = urls.size();
        mListener.onBundleDownloadStarted(mTotal);
        // A bundle with no images reports start and then finish at once, with a total of 0.
        if (mTotal == 0) {
            finish();
            return;
        }
        ImageLoader loader = GalsalioCacheManager.getInstance().getImageLoader();
        for (final String url : urls) {
            // Each url gets its own listener object, while the counters are shared fields of the
            // downloader.
            mRequests.add(loader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // a first immediate answer without a bitmap only says the image is on its way
                    if (response.getBitmap() != null && mIsDownloading) {
                        // An image answered from the cache arrives as an immediate response with a
                        // bitmap and counts at once. With three urls, the third bitmap brings
                        // mDone to 3 and finishes the download.
                        mDone++;
                        mListener.onBundleDownloadProgress(mDone, mTotal);
                        if (mDone == mTotal) {
                            finish();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mIsDownloading) {
                        DefaultLogger.e(TAG, "image download failed - " + url, error);
                        // Cancelling first clears mIsDownloading, so the other requests do not
                        // report further errors and the listener hears about the error only once.
                        cancelRequests();
                        mListener.onBundleDownloadError();
                    }
                }
            }));
        }
    }

    /** Stops a download in progress; its listener hears that it was cancelled. */
    public void cancelDownload() {
        // Does nothing when no download is running, so the listener hears a cancel only for a live
        // download.
        if (mIsDownloading) {
            cancelRequests();
            mListener.onBundleDownloadCanceled();
        }
    }

    private static void addUrl(Set<String> urls, String url) {
        if (url != null && url.length() > 0) {
            urls.add(url);
        }
    }

    /**
     * Clears the list without cancelling anything, because every request has already answered.
     */
    private void finish() {
        mIsDownloading = false;
        mRequests.clear();
        mListener.onBundleDownloadFinished();
    }

    private void cancelRequests() {
        // Cleared first, so callbacks fired while the requests are cancelled are ignored.
        mIsDownloading = false;
        for (ImageLoader.ImageContainer request : mRequests) {
            request.cancelRequest();
        }
        mRequests.clear();
    }
}
