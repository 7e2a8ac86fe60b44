/*
 * Declares the job calls made on the server. Each call returns at once, and its outcome arrives
 * later through the event listener.
 */
package com.galsalio.sdk.network;

import org.json.JSONObject;

/**
 * The calls of a job on the server. Replies come back as network events.
 */
public interface ServerInterface {
    ServerInterfaceImpl.ServerState getServerState();
    void createJob(JSONObject job);
    void uploadImage(String jobId, String path);
    void uploadAudio(String jobId, String path);
    void processJob(String jobId);
    void cancelJob(String jobId);
    void finishJob(String jobId);
}
