package com.galsalio.sdk.content.iab;

// SKELETON
public class BillingConfig {
    public BillingConfig() {
    }
    public void setKey(String p0) {
    }
}
