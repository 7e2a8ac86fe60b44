package com.galsalio.sdk.service;

import android.content.Context;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.network.event.INetworkEventListener;
import org.json.JSONObject;

// SKELETON
public interface INetworkServiceInterface {
    void addListener(INetworkEventListener p0);
    void cancelJob();
    void finishJob();
    void getShopData();
    void getShopDataVersion();
    void processJob(String p0, boolean p1);
    void publishVideo(String p0, String p1, boolean p2);
    void removeListener(INetworkEventListener p0);
    void startService(Context p0, NetworkConfig p1);
    void updateVideo(String p0, JSONObject p1);
}
