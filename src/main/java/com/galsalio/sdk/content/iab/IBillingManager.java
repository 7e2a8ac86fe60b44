package com.galsalio.sdk.content.iab;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import com.galsalio.android.iab.IabResult;
import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.models.CharBundle;
import java.util.List;

// SKELETON
public interface IBillingManager {
    boolean isBillingServiceReady();
    void loadInventory(List<String> p0, Activity p1, IBillingManager.IInventoryListener p2);
    void purchaseBundle(CharBundle p0, FragmentActivity p1, IBillingManager.IPurchaseListener p2);
    void startBillingService(Activity p0, IBillingManager.ISetupListener p1);
    void stopBillingService();

    public interface IInventoryListener {
        void onInventoryLoaded(IabResult p0, IInventory p1);
    }

    public interface IPurchaseListener {
        void onPurchaseComplete(CharBundle p0, IabResult p1, Purchase p2);
    }

    public interface ISetupListener {
        void onIabSetupFinished(IabResult p0);
    }
}
