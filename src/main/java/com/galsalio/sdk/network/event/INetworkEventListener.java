package com.galsalio.sdk.network.event;

// SKELETON
public interface INetworkEventListener {
    void onNetworkEvent(NetworkEvent.EventType p0, NetworkEvent p1);
}
