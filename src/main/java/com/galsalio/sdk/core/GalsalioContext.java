/*
 * Holds process-wide SDK state in one static instance: configuration, loaded content model,
 * current job, tracker, billing manager, navigation controller, referral tracker, event bus and
 * user. init must run before getInstance, config or tracker are used, and each call to init
 * replaces the previous instance with all its state. isInitialized also needs a content model,
 * which AppDataUtil stores after a successful load. Several accessors create their objects lazily
 * on first use.
 */
package com.galsalio.sdk.core;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.galsalio.sdk.cache.GalsalioCacheManager;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.content.iab.BillingConfig;
import com.galsalio.sdk.content.iab.BillingManagerImpl;
import com.galsalio.sdk.content.iab.IBillingManager;
import com.galsalio.sdk.controller.INavController;
import com.galsalio.sdk.controller.ReferralTracker;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.models.GalsalioUser;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.tracker.DummyTracker;
import com.galsalio.sdk.tracker.IGalsalioTracker;
import com.galsalio.sdk.video.loader.VideoDataCache;

public class GalsalioContext {
    
    private static final String TAG = DefaultLogger.makeLogTag( GalsalioContext.class );
    public static boolean isDebugMode = false ;
    public static boolean isInStandAloneMode = false;
    private static GalsalioContext singleton;
    private Context mContext;
    private GalsalioConfiguration mConfiguration;

    private ContentJSONModel contentModel;
    private VideoDataCache videoDataCache = new VideoDataCache();
    /**
     * Defaults to DummyTracker so tracking calls work before setTracker; ReferralTracker calls
     * getTracker without a null check.
     */
    private IGalsalioTracker tracker = new DummyTracker(); // default to Dummy
    private JobCreator job;
    private IBillingManager billingManager;
    private GalsalioUser mUser;
   
    private ReferralTracker mReferralTracker = null; 
    private INavController navController;
    private Bus busInstance;
    
    /**
     * Also initializes the shared cache manager with the same context.
     */
    private GalsalioContext(Context ctx, GalsalioConfiguration config)
    {
        mContext = ctx;
        GalsalioCacheManager.getInstance().init(ctx);
        mConfiguration = config;
    }

    public static GalsalioContext getInstance()
    {
        return singleton;
    }

    /**
     * False until both a configuration and a content model exist; ReferralTracker checks this
     * before building a clone.
     */
    public static boolean isInitialized()
    {
        if (singleton == null)
            return false;
        
        return (singleton.getContentModel() != null && singleton.getConfiguration() != null) ;
    }

    public static GalsalioContext init(Context ctx, GalsalioConfiguration config)
    {
        // The application context is stored, so the singleton does not hold on to the caller's
        // activity.
        singleton = new GalsalioContext(ctx.getApplicationContext(), config);
        return singleton;
    }
    
    /**
     * Afterwards getInstance returns null, and the static helpers config and tracker need a new
     * init before use.
     */
    public static void clearInstance()
    {
        singleton = null;
    }

    public GalsalioConfiguration getConfiguration()
    {
        return mConfiguration;
    }

    public ContentJSONModel getContentModel() {
        return contentModel;
    }

    /**
     * The model is prepared with the configuration's shared preferences as it is stored, so init
     * must have run first.
     */
    public void setContentModel(ContentJSONModel model)
    {
        this.contentModel = model;
        this.contentModel.prepare( GalsalioContext.config().getSharedPrefs( mContext ));
    }

    public VideoDataCache getVideoCache() {
        return videoDataCache;
    }

    private boolean isContentLoaded() {
        if( getContentModel() != null ) {
            return true;
        }
        return false;
    }

    public JobCreator getJob() {
        return job;
    }

    public void setJob(JobCreator job) {
        this.job = job;
    }

    public void setTracker(IGalsalioTracker newtracker)
    {
        this.tracker = newtracker;
    }

    public static IGalsalioTracker tracker()
    {
        return GalsalioContext.getInstance().getTracker();
    }
    public static GalsalioConfiguration config() { return GalsalioContext.getInstance().getConfiguration(); }

    public IGalsalioTracker getTracker()
    {
        return tracker;
    }


    public INavController getNavController()
    {
        return navController;
    }

    public void setNavController(INavController navController)
    {
        this.navController = navController;
    }

    /**
     * When no manager has been set, the shared BillingManagerImpl instance is returned for a new
     * BillingConfig carrying the IAB key; it is not kept in billingManager.
     */
    public IBillingManager getBillingManager()
    {
        if (billingManager == null) {
            BillingConfig config = new BillingConfig();
            config.setKey(this.getConfiguration().getIabKey());
            return BillingManagerImpl.getInstance(config);
        }
        return billingManager;
    }
    public void setBillingManager(IBillingManager bm) {
        this.billingManager = bm;
    }
        
    public static interface UserMigrationCallback
    {
        void onVideosMigrated();
        void onBundlesMigrated();
    }

    /**
     * Gets the referral tracker, creating it if needed.
     * @return non-null referral tracker
     */
    public ReferralTracker getReferralTracker()
    {
        // Created on first call; later calls return the same tracker until init replaces the
        // context.
        ReferralTracker referralTracker = mReferralTracker != null ? mReferralTracker : new ReferralTracker();
        mReferralTracker = referralTracker;
        return mReferralTracker;
    }
    
    /**
     * Retrieves the Otto Bus event provider, creating it if needed.
     * @return Bus singleton
     */
    public Bus getBusInstance() {
        if( busInstance == null) {
            // ThreadEnforcer.ANY lets events be posted and handled on any thread.
            busInstance = new Bus( ThreadEnforcer.ANY);
        }
        return busInstance;
    }
    
    public GalsalioUser getCurrentUser()
    {
        if (mUser == null)
        {
            // A default user built with null stands in until one is set.
            mUser = new GalsalioUser(null);
        }
        return mUser;
    }
}
