package com.galsalio.server;

// SKELETON
/**
 * Stand-in for the backend server, on this machine.
 */
public class StandInServer {

    /** Starts the server on a free port. */
    public void start() {
    }

    public void stop() {
    }

    /** The WebSocket address that the app's environment setting is pointed at. */
    public String socketUrl() {
        return null;
    }

    public static void main(String[] args) {
    }
}
