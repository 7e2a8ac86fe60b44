/*
 * Defines the billing contract that BillingManagerImpl implements. A caller starts the service,
 * then loads an inventory or buys a bundle. Each answer comes back through its own one-method
 * listener, carrying an IabResult. isBillingServiceReady reports the state between
 * startBillingService and stopBillingService.
 */
package com.galsalio.sdk.content.iab;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.galsalio.android.iab.IabResult;
import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.models.CharBundle;

import java.util.List;

/** In-app billing: the connection to the store, the user's purchases and buying a bundle. */
public interface IBillingManager {
    boolean isBillingServiceReady();
    void loadInventory(List<String> productIds, Activity activity, IBillingManager.IInventoryListener listener);
    void purchaseBundle(CharBundle bundle, FragmentActivity activity, IBillingManager.IPurchaseListener listener);
    void startBillingService(Activity activity, IBillingManager.ISetupListener listener);
    void stopBillingService();

    public interface IInventoryListener {
        void onInventoryLoaded(IabResult result, IInventory inventory);
    }

    public interface IPurchaseListener {
        /**
         * BillingManagerImpl passes a null purchase together with its unavailable result, so
         * implementations must check the result first.
         */
        void onPurchaseComplete(CharBundle bundle, IabResult result, Purchase purchase);
    }

    public interface ISetupListener {
        void onIabSetupFinished(IabResult result);
    }
}
