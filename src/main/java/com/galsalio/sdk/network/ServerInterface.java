package com.galsalio.sdk.network;

import org.json.JSONObject;

// SKELETON
public interface ServerInterface {
    void cancelJob(String p0);
    void createJob(JSONObject p0);
    void finishJob(String p0);
    ServerInterfaceImpl.ServerState getServerState();
    void processJob(String p0);
    void uploadAudio(String p0, String p1);
    void uploadImage(String p0, String p1);
}
