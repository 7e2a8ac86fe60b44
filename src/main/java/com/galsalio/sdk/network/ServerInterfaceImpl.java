package com.galsalio.sdk.network;

// SKELETON
public class ServerInterfaceImpl {

    public enum ServerState {
        INTERNET_LOST, READY;
    }
}
