package com.galsalio.sdk.content;

import android.content.Context;
import android.content.SharedPreferences;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.service.INetworkServiceInterface;

// SKELETON
public class ContentLoader implements IContentLoader {
    public ContentLoader(INetworkServiceInterface p0, Context p1, SharedPreferences p2) {
    }
    public ContentJSONModel getModel() {
        return null;
    }
    public void removeListener() {
    }
    public void setListener(IContentLoader.IContentLoadListener p0) {
    }
    public void startContentService() {
    }
    public void stopContentService() {
    }
    public void updateContent() {
    }

    public enum ContentLoadStep {
        CONNECTING, DOWNLOADING, LOADING_FROM_DB, SAVING, VERSION_CHECK;
    }
}
