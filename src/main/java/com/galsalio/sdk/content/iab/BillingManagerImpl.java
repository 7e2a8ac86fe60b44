package com.galsalio.sdk.content.iab;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import com.galsalio.sdk.models.CharBundle;
import java.util.List;

// SKELETON
public class BillingManagerImpl implements IBillingManager {
    public static IBillingManager getInstance(BillingConfig p0) {
        return null;
    }
    public boolean isBillingServiceReady() {
        return false;
    }
    public void loadInventory(List<String> p0, Activity p1, IBillingManager.IInventoryListener p2) {
    }
    public void purchaseBundle(CharBundle p0, FragmentActivity p1, IBillingManager.IPurchaseListener p2) {
    }
    public void startBillingService(Activity p0, IBillingManager.ISetupListener p1) {
    }
    public void stopBillingService() {
    }
}
