/*
 * Answers every billing call at once, on the caller's thread, through the listener passed in, with
 * no store connection behind it. getInstance creates the single service lazily under the class
 * lock. startBillingService marks it ready and reports success, and stopBillingService clears that
 * flag; loadInventory and purchaseBundle never check the flag. The inventory reports no purchase
 * and null store data for any product id. Every purchase reports the unavailable code with a null
 * Purchase.
 */
package com.galsalio.sdk.content.iab;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.galsalio.android.iab.IabResult;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;

import java.util.List;

/**
 * The billing service. The store's billing library is not available to this build, so the service
 * answers unpaid: it connects, reports no purchases for any product, and no purchase succeeds.
 */
public class BillingManagerImpl implements IBillingManager {
    private static final String TAG = DefaultLogger.makeLogTag(BillingManagerImpl.class);

    /** Store response codes. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static BillingManagerImpl sInstance;

    private BillingConfig mConfig;
    private boolean mIsReady;

    private BillingManagerImpl(BillingConfig config) {
        mConfig = config;
    }

    /** The billing service is one per app; the configuration of the first call is kept. */
    public static synchronized IBillingManager getInstance(BillingConfig config) {
        // The method is synchronized on the class, so two first calls from different threads share
        // one instance instead of building two.
        if (sInstance == null) {
            sInstance = new BillingManagerImpl(config);
        }
        return sInstance;
    }

    @Override
    public boolean isBillingServiceReady() {
        return mIsReady;
    }

    @Override
    public void startBillingService(Activity activity, ISetupListener listener) {
        DefaultLogger.d(TAG, "startBillingService");
        mIsReady = true;
        // The listener runs before startBillingService returns, so a caller must be ready for the
        // callback during the call itself.
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    @Override
    public void loadInventory(List<String> productIds, Activity activity, IInventoryListener listener) {
        DefaultLogger.d(TAG, "loadInventory " + productIds);
        // The inventory is a new anonymous object on every call and holds no data, so the product
        // id list only reaches the log.
        listener.onInventoryLoaded(new IabResult(RESULT_OK, "Inventory loaded."), new IInventory() {
            @Override
            public boolean hasPurchase(String productId) {
                return false;
            }

            @Override
            public CharBundle.StoreData getStoreData(String productId) {
                return null;
            }
        });
    }

    @Override
    public void purchaseBundle(CharBundle bundle, FragmentActivity activity, IPurchaseListener listener) {
        DefaultLogger.w(TAG, "purchaseBundle " + bundle.productId + " - purchases are not available");
        // The Purchase argument is null here, so a listener must check the result code before
        // using it.
        listener.onPurchaseComplete(bundle, new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing is not available."), null);
    }

    @Override
    public void stopBillingService() {
        DefaultLogger.d(TAG, "stopBillingService");
        mIsReady = false;
    }
}
