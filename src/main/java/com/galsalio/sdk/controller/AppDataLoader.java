/*
 * Drives app start-up loading as a chain of callbacks and reports each stage to one
 * AppLoaderListener. loadContent starts the content service. Content progress is mapped onto
 * LoadingStep values. When content arrives, an Activity-based load first connects billing and
 * merges store prices and purchases for paid bundles. Loading then skips straight to the sprite
 * phase, which waits only for the first story sprite of the initial bundle when an animation
 * downloader has been set. The isCancelled flag, the loaded model and the list of pending sprite
 * URLs are shared across these callbacks, and cancel() makes later callbacks inert.
 */
package com.galsalio.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galsalio.android.iab.IabResult;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.content.ContentLoader;
import com.galsalio.sdk.content.ContentUpdateManager;
import com.galsalio.sdk.content.IContentLoader;
import com.galsalio.sdk.content.iab.IBillingManager;
import com.galsalio.sdk.content.iab.IInventory;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.service.INetworkServiceInterface;
import com.galsalio.sdk.sprites.AnimationDownloadReceiver;
import com.galsalio.sdk.tasks.BundleDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * This class tries to to load the state required for the app to function correctly.
 * This includes: content (w prices), billing and animations.
 */
public class AppDataLoader implements IContentLoader.IContentLoadListener, IBillingManager.IInventoryListener, AnimationDownloadReceiver.AnimationDownloadListener, BundleDownloader.BundleDownloadListener {
    private static final String TAG = "Galsalio.Init.AppLoad";

    /**
     * Content-related steps are translated from the ContentLoader's own step values in
     * onContentUpdateProgress; the others are reported directly by this class.
     */
    public enum LoadingStep {SERVICE_START, CONNECTING, CONTENT_VERSION_CHECK, CONTENT_DOWNLOAD, CONTENT_LOAD_FROM_DB, CONTENT_SAVE_TO_DB, IAB_CONNECT, IAB_LOAD, BITMAP_LOAD, ANIMATION_DOWNLOAD, DONE}

    /**
     * onLoadWarning is used when billing setup fails but loading continues. onLoadError is used
     * for content update failures. onLoadCancelled comes only from cancel(). onLoadComplete
     * carries the finished model.
     */
    public interface AppLoaderListener {
        void onLoadProgress(LoadingStep step, int count, int max);
        void onLoadError(ErrorMessage errMsg);
        void onLoadWarning(ErrorMessage errMsg);
        void onLoadCancelled();
        void onLoadComplete(ContentJSONModel model);
    }

    /**
     * Set by destroy() and reset to false by each loadContent call; callbacks check it so that
     * work arriving after a cancel neither notifies nor completes.
     */
    private boolean isCancelled;
    private IContentLoader mContentLoader;
    private IBillingManager mBillingManager;
    private Context context;
    /**
     * Set only by the Activity overload of loadContent; whether it is null decides if billing is
     * consulted after content loads.
     */
    private Activity iabActivity;
    private BundleDownloader downloader;
    private AnimationDownloadReceiver animationDownloader;
    /**
     * Sprite URLs still awaited; loading completes once this empties.
     */
    private List<String> spritesLeftToDownload;
    private int totalSpritesToDownload;
    private AppLoaderListener listener;
    private ContentJSONModel contentModel;

    /**
     * Storing the activity here makes onContentUpdated query billing. The listener is registered
     * on the loader before the service starts, so early progress callbacks reach this object.
     */
    public void loadContent(INetworkServiceInterface server, Activity activity, AppLoaderListener loadListener) {
        this.iabActivity = activity;
        this.listener = loadListener;
        this.context = activity;
        this.isCancelled = false;

        GalsalioContext galsalio = GalsalioContext.getInstance();
        mBillingManager = galsalio.getBillingManager();
        SharedPreferences sharedPrefs = galsalio.getConfiguration().getSharedPrefs(context);
        mContentLoader = new ContentLoader(server, context, sharedPrefs);
        mContentLoader.setListener(this);
        mContentLoader.startContentService();
        mContentLoader.updateContent();

    }

    /**
     * This overload leaves iabActivity untouched, so on a fresh instance it stays null and billing
     * is skipped. An instance previously started with an Activity keeps that activity.
     */
    public void loadContent(INetworkServiceInterface server, Context context, AppLoaderListener loadListener) {
        this.listener = loadListener;
        this.context = context;
        this.isCancelled = false;

        GalsalioContext galsalio = GalsalioContext.getInstance();
        mBillingManager = galsalio.getBillingManager();
        SharedPreferences sharedPrefs = galsalio.getConfiguration().getSharedPrefs(context);
        mContentLoader = new ContentLoader(server, context, sharedPrefs);
        mContentLoader.setListener(this);
        mContentLoader.startContentService();
        mContentLoader.updateContent();
    }

    /**
     * The downloader must be set before content finishes loading; onBundleDownloadFinished checks
     * it to decide whether to wait for sprites.
     */
    public void setAnimationDownloader(AnimationDownloadReceiver animationDownloader) {
        this.animationDownloader = animationDownloader;
        this.animationDownloader.setListener(this);
    }

    /**
     * destroy() sets isCancelled, so only the first call per load stops services and sends
     * onLoadCancelled.
     */
    public void cancel() {
        if (!isCancelled) {
            destroy();
            DefaultLogger.w(TAG, "onCancelled");
            if (listener != null) {
                listener.onLoadCancelled();
            }
        }
    }

    /**
     * The animation downloader is not stopped here, so sprite callbacks can still arrive;
     * onLoadingComplete checks isCancelled, so they cannot complete the load.
     */
    private void destroy() {
        isCancelled = true;

        if (mContentLoader != null) {
            mContentLoader.stopContentService();
            mContentLoader.removeListener();
        }

        if (mBillingManager != null) {
            mBillingManager.stopBillingService();
        }

        if (downloader != null) {
            downloader.cancelDownload();
        }
    }

    @Override
    public void onContentUpdateProgress(ContentLoader.ContentLoadStep contentStep, String val) {
        if (!isCancelled) {
            DefaultLogger.i(TAG, "Loading Progress : " + contentStep.name() + " --- " + val);
            // Content steps not matched below leave this null, and nothing is reported for them.
            LoadingStep loadingStep = null;
            if (contentStep == ContentLoader.ContentLoadStep.VERSION_CHECK) {
                loadingStep = LoadingStep.CONTENT_VERSION_CHECK;
            } else if (contentStep == ContentLoader.ContentLoadStep.DOWNLOADING) {
                loadingStep = LoadingStep.CONTENT_DOWNLOAD;
            } else if (contentStep == ContentLoader.ContentLoadStep.LOADING_FROM_DB) {
                loadingStep = LoadingStep.CONTENT_LOAD_FROM_DB;
            } else if (contentStep == ContentLoader.ContentLoadStep.SAVING) {
                loadingStep = LoadingStep.CONTENT_SAVE_TO_DB;
            } else if (contentStep == ContentLoader.ContentLoadStep.CONNECTING) {
                loadingStep = LoadingStep.CONNECTING;
            }
            if (loadingStep != null) {
                notifyProgress(loadingStep);
            }
        }
    }

    @Override
    public void onContentUpdateError(NetworkError networkError) {
        if (!isCancelled) {
            DefaultLogger.e(TAG, "onContentUpdateError");
            if (listener != null) {
                // A missing error object is reported as a no-connection message.
                if (networkError == null) {
                    notifyError(ErrorMessage.START_NO_CONNECTION);
                } else {
                    notifyError(new ErrorMessage(networkError));
                }
            }
        }
    }

    @Override
    public void onContentUpdated() {
        DefaultLogger.i(TAG, "Content Loaded");
        // After a cancel, the model is not read and no further stage starts.
        if (!isCancelled) {

            // Now get content from Content Loader
            contentModel = mContentLoader.getModel();

            // IAB required
            if (iabActivity != null) {
                // Need to ask for User's purchases
                if (!mBillingManager.isBillingServiceReady()) {
                    // IAB_CONNECT is reported only when setup is needed; an already ready billing
                    // service goes straight to loading the inventory.
                    notifyProgress(LoadingStep.IAB_CONNECT);
                    mBillingManager.startBillingService(iabActivity, new IBillingManager.ISetupListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            if (result.isSuccess()) {
                                loadInventory();
                            } else {
                                DefaultLogger.e(TAG, "Couldn't setup IabService - " + result.getResponse() + " - " + result.getMessage());
                                if (listener != null) {
                                    listener.onLoadWarning(ErrorMessage.SHOP_NO_GOOGLE_PLAY_ACCT);
                                }
                                // don't bother trying to load prices/purchases from Google, they're not there
                                GalsalioConfiguration.hasStoreAccount = false;
                                // A billing setup failure is only a warning, and loading continues
                                // without store data.
                                downloadBundleBitmaps();
                            }
                        }
                    });
                } else {
                    loadInventory();
                }

            } else {
                downloadBundleBitmaps();
            }

        }
    }

    private void loadInventory() {
        notifyProgress(LoadingStep.IAB_LOAD);
        List<String> mSkuList = new ArrayList<String>();
        // Only paid bundles are requested. For example, with bundle A free and bundles B and C
        // paid, the list is [B.productId, C.productId]. If every bundle is free, an empty list is
        // still passed.
        for (CharBundle b : contentModel.bundles) {
            if (!b.isFree()) {
                mSkuList.add(b.productId);
            }
        }
        DefaultLogger.i(TAG, "Asking Google For User Purchases & Prices");
        mBillingManager.loadInventory(mSkuList, iabActivity, this);
    }

    @Override
    public void onInventoryLoaded(IabResult result, IInventory mInventory) {
        if (!isCancelled) {
            if (result.isSuccess()) {
                DefaultLogger.i(TAG, "Google Responded Kindly");
                // On success, store prices and purchases are merged into contentModel in place,
                // and the helper is disposed right after. On failure the model is kept as it is
                // and loading still proceeds.
                ContentUpdateManager helper = new ContentUpdateManager(context);
                helper.mergeGooglePlayData(contentModel, mInventory);
                helper.dispose();
            } else {
                DefaultLogger.e(TAG, "Google response is not Good - " + result.getMessage() + " / " + result.getResponse());
            }

            downloadBundleBitmaps();
        }
    }

    // bundle bitmaps aren't preloaded; loading goes on to the sprites
    private void downloadBundleBitmaps() {
        // Calling the finish callback directly means BITMAP_LOAD progress is never reported on
        // this path.
        onBundleDownloadFinished();
    }

    @Override
    public void onBundleDownloadStarted(int total) {
        if (!isCancelled) {
            DefaultLogger.d(TAG, "Downloading Bundles Images STARTED");
            notifyProgress(LoadingStep.BITMAP_LOAD, 0, total);
        }
    }

    @Override
    public void onBundleDownloadCanceled() {
        // Only logs; the listener is not told, whether or not the load was cancelled.
        DefaultLogger.d(TAG, "Downloading Bundles Images CANCELED");
    }

    @Override
    public void onBundleDownloadError() {
        if (!isCancelled) {
            DefaultLogger.e(TAG, "onBundleDownloadError");
        }
    }

    @Override
    public void onBundleDownloadProgress(int curBundle, int totalBundles) {
        if (!isCancelled) {
            DefaultLogger.d(TAG, "Downloading Bundles Images [" + curBundle + " of " + totalBundles + "]");
            notifyProgress(LoadingStep.BITMAP_LOAD, curBundle, totalBundles);
        }
    }

    @Override
    public void onBundleDownloadFinished() {
        DefaultLogger.d(TAG, "Downloading Bundles Images FINISHED");
        // Without an animation downloader the load completes here; otherwise completion waits on
        // sprite callbacks.
        if(animationDownloader == null) {
            onLoadingComplete();
        } else {
            downloadSprites(contentModel);
        }
    }

    private void downloadSprites(ContentJSONModel model) {
        DefaultLogger.d(TAG, "downloadSprites");
        int initialBundleId = ContentJSONModel.chooseInitialBundleId(model.bundles, false, 0);
        // The stories of this bundle are the ones whose animations are requested.
        CharBundle initialBundle = model.getBundleById(initialBundleId);
        int storyIndex = 0;
        spritesLeftToDownload = new ArrayList<String>();
        // all animations are requested, but only the first story's sprite is waited for
        for (CharStory story : initialBundle.getStories()) {
            if (story.hasAnimation()) {
                animationDownloader.loadAnimation(story.getAnimation());
                // storyIndex counts every story, animated or not, so only the very first story can
                // add a URL. For example, with animations on stories 0 and 2, both are requested
                // but only story 0's sprite is tracked, giving a total of 1. If story 0 has no
                // animation, nothing is tracked.
                if (storyIndex == 0) {
                    spritesLeftToDownload.add(story.getAnimation().getSpriteUrl());
                }
            }
            storyIndex++;
        }
        totalSpritesToDownload = spritesLeftToDownload.size();
        notifyProgress(LoadingStep.ANIMATION_DOWNLOAD, 0, totalSpritesToDownload);
        // With nothing to wait for, progress is reported as 0 of 0 and the load completes
        // immediately.
        if (spritesLeftToDownload.isEmpty()) {
            onLoadingComplete();
        }
    }

    @Override
    public void onSpriteDownloaded(String url) {
        DefaultLogger.d(TAG, "onSpriteDownloaded - " + url);
        onSpriteHandled(url);
    }

    @Override
    public void onSpriteDownloadError(String url) {
        DefaultLogger.e(TAG, "onSpriteDownloadError - " + url);
        // A failed sprite counts as handled, so an error still lets loading finish.
        onSpriteHandled(url);
    }

    private void onSpriteHandled(String url) {
        // URLs that are not tracked, such as other stories' sprites or repeated callbacks, are
        // ignored, so nothing is counted twice. For example, with a total of 1, removing the URL
        // leaves 0 pending, so progress is 1 of 1 and the load completes.
        if (spritesLeftToDownload != null && spritesLeftToDownload.contains(url)) {
            spritesLeftToDownload.remove(url);
            int numSpritesDownloaded = totalSpritesToDownload - spritesLeftToDownload.size();
            notifyProgress(LoadingStep.ANIMATION_DOWNLOAD, numSpritesDownloaded, totalSpritesToDownload);
            if (spritesLeftToDownload.isEmpty()) {
                onLoadingComplete();
            }
        }
    }

    private void onLoadingComplete() {
        DefaultLogger.i(TAG, "onLoadComplete - cancelled=" + isCancelled);
        if (!isCancelled) {
            notifyProgress(LoadingStep.DONE);
            // The content service is stopped only once everything is done, and the model is handed
            // to the listener after that.
            mContentLoader.stopContentService();
            mContentLoader.removeListener();
            if (listener != null) {
                listener.onLoadComplete(contentModel);
            }
        }
    }

    private void notifyProgress(LoadingStep progress) {
        // Steps without a count report count and max as 0.
        notifyProgress(progress, 0, 0);
    }

    private void notifyProgress(LoadingStep progress, int count, int max) {
        if (listener != null) {
            listener.onLoadProgress(progress, count, max);
        }
    }

    private void notifyError(ErrorMessage errorMessage) {
        DefaultLogger.e(TAG,"notifyError");
        if (listener != null) {
            listener.onLoadError(errorMessage);
        }

    }
}
