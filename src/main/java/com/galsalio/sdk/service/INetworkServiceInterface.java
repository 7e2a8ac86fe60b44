/*
 * Declares the calls the app makes on the network service: starting it with a Context and a
 * NetworkConfig, adding and removing event listeners, requesting shop data and its version,
 * running, cancelling and finishing jobs, and updating or publishing videos.
 */
package com.galsalio.sdk.service;

import android.content.Context;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.network.event.INetworkEventListener;
import org.json.JSONObject;

/**
 * The calls that the app makes on the network service, and the listener for its events.
 */
public interface INetworkServiceInterface {
    void startService(Context context, NetworkConfig config);
    void addListener(INetworkEventListener listener);
    void removeListener(INetworkEventListener listener);
    void getShopDataVersion();
    void getShopData();
    void processJob(String jobId, boolean useWatermark);
    void cancelJob();
    void finishJob();
    void updateVideo(String videoId, JSONObject videoData);
    void publishVideo(String videoId, String category, boolean publish);
}
