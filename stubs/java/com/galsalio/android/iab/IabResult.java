package com.galsalio.android.iab;

// SKELETON
public class IabResult {
    public String getMessage() {
        return null;
    }
    public int getResponse() {
        return 0;
    }
    public boolean isSuccess() {
        return false;
    }
}
