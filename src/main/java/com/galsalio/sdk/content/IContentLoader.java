/*
 * A caller sets a listener, starts the service and then calls updateContent; getModel gives the
 * last shop loaded. Progress reports carry a step and, for some steps, the shop version as text.
 */
package com.galsalio.sdk.content;

import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.network.event.NetworkError;

/**
 * Loads the shop content: asks the server for the shop version, then downloads the shop or loads
 * the copy kept from an earlier run. Results come back through the IContentLoadListener.
 */
public interface IContentLoader {
    ContentJSONModel getModel();
    void removeListener();
    void setListener(IContentLoader.IContentLoadListener listener);
    void startContentService();
    void stopContentService();
    void updateContent();

    public interface IContentLoadListener {
        void onContentUpdateError(NetworkError error);
        void onContentUpdateProgress(ContentLoader.ContentLoadStep step, String value);
        void onContentUpdated();
    }
}
