/*
 * Holds one string key for the billing service, set after construction through setKey.
 */
package com.galsalio.sdk.content.iab;

/** Settings of the billing service: the app's licence key for the store. */
public class BillingConfig {
    private String mKey;

    public BillingConfig() {
    }

    public void setKey(String key) {
        mKey = key;
    }
}
