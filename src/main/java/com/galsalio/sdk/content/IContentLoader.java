package com.galsalio.sdk.content;

import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.network.event.NetworkError;

// SKELETON
public interface IContentLoader {
    ContentJSONModel getModel();
    void removeListener();
    void setListener(IContentLoader.IContentLoadListener p0);
    void startContentService();
    void stopContentService();
    void updateContent();

    public interface IContentLoadListener {
        void onContentUpdateError(NetworkError p0);
        void onContentUpdateProgress(ContentLoader.ContentLoadStep p0, String p1);
        void onContentUpdated();
    }
}
