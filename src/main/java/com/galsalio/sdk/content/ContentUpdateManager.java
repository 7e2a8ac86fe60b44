/*
 * Changes the shop model in place. mergeGooglePlayData walks every bundle; for paid ones it copies
 * the store's product details and sets ownership from the inventory. markBundleAsPurchased marks a
 * single bundle owned after an in-app purchase. Ownership is only ever set to true here and never
 * cleared.
 */
package com.galsalio.sdk.content;

import android.content.Context;

import com.galsalio.sdk.content.iab.IInventory;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.ContentJSONModel;

/**
 * Updates the loaded shop with what the user acquired: the store's purchases and product details,
 * and bundles bought or downloaded in the app.
 */
public class ContentUpdateManager {
    private static final String TAG = DefaultLogger.makeLogTag(ContentUpdateManager.class);

    private Context mContext;

    public ContentUpdateManager(Context context) {
        mContext = context;
    }

    /** Paid bundles take the store's product details, and are owned when the store holds their purchase. */
    public void mergeGooglePlayData(ContentJSONModel model, IInventory inventory) {
        for (CharBundle bundle : model.bundles) {
            // Free bundles are skipped, so they keep whatever store data and ownership they
            // already have.
            if (bundle.isFree()) {
                continue;
            }
            CharBundle.StoreData storeData = inventory.getStoreData(bundle.productId);
            // When the store has no details, the bundle's current store data is left in place
            // rather than cleared.
            if (storeData != null) {
                bundle.setStoreData(storeData);
            }
            if (inventory.hasPurchase(bundle.productId)) {
                DefaultLogger.d(TAG, "bundle " + bundle.getId() + " is purchased");
                bundle.setOwned(true);
            }
        }
    }

    public void markBundleAsPurchased(CharBundle bundle) {
        DefaultLogger.d(TAG, "markBundleAsPurchased " + bundle.getId());
        bundle.setOwned(true);
    }

    public void dispose() {
        mContext = null;
    }
}
