package com.galsalio.sdk.content;

import android.content.Context;
import com.galsalio.sdk.content.iab.IInventory;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.ContentJSONModel;

// SKELETON
public class ContentUpdateManager {
    public ContentUpdateManager(Context p0) {
    }
    public void dispose() {
    }
    public void markBundleAsPurchased(CharBundle p0) {
    }
    public void mergeGooglePlayData(ContentJSONModel p0, IInventory p1) {
    }
}
