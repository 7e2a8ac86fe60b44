package com.galsalio.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the backend server, on this machine: a WebSocket server for the app's calls
 * (JobSocket) and an HTTP server for uploads, files, videos and the REST calls (HttpApi), over
 * one store of real state (ServerData). Video rendering is a stand-in that copies the job's
 * upload into its video file.
 */
public class StandInServer {

    private final InetAddress mHost = InetAddress.getLoopbackAddress();
    private File mDir;
    private JobSocket mSocket;
    private HttpApi mHttp;

    /** Starts the server on a free port. */
    public void start() {
        start(0, 0);
    }

    /** Starts the WebSocket side on socketPort and the HTTP side on httpPort (0: a free port). */
    public void start(int socketPort, int httpPort) {
        try {
            mDir = Files.createTempDirectory("standin-server").toFile();
            ServerData data = new ServerData(mDir);
            mHttp = new HttpApi(new InetSocketAddress(mHost, httpPort), data);
            mSocket = new JobSocket(new InetSocketAddress(mHost, socketPort), this, data);
            mSocket.start();
            if (!mSocket.started.await(10, TimeUnit.SECONDS) || mSocket.startError != null) {
                throw new IllegalStateException("socket did not start", mSocket.startError);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        log("started: " + socketUrl() + " and " + httpUrl());
    }

    public void stop() {
        try {
            if (mSocket != null) {
                mSocket.shutdown();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mHttp != null) {
            mHttp.http.stop(0);
        }
        File[] files = mDir == null ? null : mDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        if (mDir != null) {
            mDir.delete();
        }
        log("stopped");
    }

    /** The WebSocket address that the app's environment setting is pointed at. */
    public String socketUrl() {
        return "ws://" + mHost.getHostAddress() + ":" + mSocket.getPort() + "/";
    }

    /** The HTTP address, ending in a slash. */
    public String httpUrl() {
        return "http://" + mHost.getHostAddress() + ":" + mHttp.http.getAddress().getPort() + "/";
    }

    static void log(String line) {
        System.out.println("[server] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
    }

    /** Runs the server on the port given (default 8125) and the HTTP side on the next port. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8125;
        new StandInServer().start(port, port + 1);
    }
}
