package com.galsalio.sdk.content.iab;

import com.galsalio.sdk.models.CharBundle;

/** The user's purchases and the product details as the store reported them. */
public interface IInventory {
    /** Whether the store reports the product as bought by the user. */
    boolean hasPurchase(String productId);

    /** The store's details of the product, or null when the store listed none. */
    CharBundle.StoreData getStoreData(String productId);
}
