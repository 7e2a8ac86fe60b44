/*
 * ServerInterfaceImpl calls this from its socket, upload and Volley threads.
 */
package com.galsalio.sdk.network.event;

/**
 * Receives the events of the network service: server replies, uploads, connection changes and
 * errors.
 */
public interface INetworkEventListener {
    void onNetworkEvent(NetworkEvent.EventType type, NetworkEvent event);
}
