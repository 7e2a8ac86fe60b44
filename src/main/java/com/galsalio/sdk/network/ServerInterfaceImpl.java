/*
 * Keeps one WebSocket connection to the server and moves it through the states of ServerState.
 * connect opens the socket, onSocketOpen sends the authentication, and onAuthenticated sets READY
 * and sends the calls queued in mPending meanwhile. Every public call goes through call: it sends
 * at once when READY, queues otherwise, and reopens the socket after a lost connection. Socket
 * callbacks come from the client's own thread and compare their socket with mSocket, so callbacks
 * of a replaced socket are dropped. A job-created reply stores the job's upload address, which
 * upload reads later to post files over the shared Volley queue.
 */
package com.galsalio.sdk.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.event.NetworkEvent.EventType;
import com.galsalio.sdk.network.rest.JsonParamsRequest;
import com.galsalio.sdk.network.util.NetworkUtils;
import com.galsalio.sdk.network.ws.ServerConstants;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * The socket client of the server. Each message is a JSON object {"method": call, "params": {...}}
 * with the calls and keys of ServerConstants. On connecting it authenticates with the install's
 * NetworkConfig; calls made before that are sent once authenticated. A job's files go up over HTTP
 * to the upload address that the server gave with the created job. Every reply becomes a
 * NetworkEvent for the listener, on the thread it arrived on.
 */
public class ServerInterfaceImpl implements ServerInterface {
    private static final String TAG = DefaultLogger.makeLogTag(ServerInterfaceImpl.class);

    private static final String KEY_METHOD = "method";
    private static final String KEY_PARAMS = "params";

    /**
     * DISCONNECTED lasts until connect, or comes after disconnect. CONNECTING lasts until the
     * socket opens, and AUTHENTICATING until the authentication reply. Calls are sent only in
     * READY. INTERNET_LOST follows a failure or close, and it is the only state in which call
     * reopens the socket.
     */
    public enum ServerState {
        DISCONNECTED, CONNECTING, AUTHENTICATING, READY, INTERNET_LOST;
    }

    /** The REST address that the last authentication gave, for VideoRestAPI. */
    private static volatile String sRestUrl;

    private final INetworkEventListener mListener;
    private NetworkConfig mConfig;
    private WebSocketClient mSocket;
    /**
     * mState, mSocket, mConfig and mPending are guarded by this object's lock. Every method that
     * touches them is synchronized, holds the lock or is called only from code that does.
     */
    private ServerState mState = ServerState.DISCONNECTED;
    /**
     * Set by the first authentication and never cleared, even by disconnect. Every later
     * authentication is therefore also reported as ON_INTERNET_CONNECTED.
     */
    private boolean mWasReady;
    /**
     * Volatile because upload threads read it without the lock. sendNow puts it into every call's
     * params, and upload sends it as a header.
     */
    private volatile String mToken;
    /**
     * Calls made while not READY, in the order they were made. disconnect clears it, and so does
     * onAuthenticated once it has sent them.
     */
    private final List<JSONObject> mPending = new ArrayList<>();
    /**
     * Maps job id to upload address. It is written on the socket thread and read on callers'
     * threads, hence the synchronized map. Entries are never removed.
     */
    private final Map<String, String> mUploadUrls = Collections.synchronizedMap(new HashMap<String, String>());

    public ServerInterfaceImpl(INetworkEventListener listener) {
        mListener = listener;
    }

    public static String getRestUrl() {
        return sRestUrl;
    }

    @Override
    public synchronized ServerState getServerState() {
        return mState;
    }

    /** Connects with the given configuration, unless already connected or connecting to its address. */
    public synchronized void connect(NetworkConfig config) {
        // The comparison uses the old config before it is replaced. A new config for the same
        // address therefore changes the identity sent at the next authentication without
        // reconnecting.
        boolean sameServer = mConfig != null && mConfig.socketUrl.equals(config.socketUrl);
        mConfig = config;
        // For example, connect to the same url while CONNECTING, AUTHENTICATING or READY returns
        // here. After INTERNET_LOST or DISCONNECTED the socket is replaced, even for the same url.
        if (sameServer && mState != ServerState.DISCONNECTED && mState != ServerState.INTERNET_LOST) {
            return;
        }
        // The old socket is detached before the new one is set, so its late callbacks fail their
        // socket == mSocket checks.
        closeSocket();
        open();
    }

    public synchronized void disconnect() {
        // The state is set before closing, so a call made afterwards only queues instead of
        // reopening. Only connect opens the socket again.
        mState = ServerState.DISCONNECTED;
        mPending.clear();
        closeSocket();
    }

    /** Closes the current socket; its close event is ignored. */
    private void closeSocket() {
        if (mSocket != null) {
            WebSocketClient old = mSocket;
            mSocket = null;
            old.close();
        }
    }

    /**
     * Needs the lock held and mConfig set. It sets mSocket without closing any previous socket:
     * connect closes that socket first, and call reaches here only in INTERNET_LOST.
     */
    private void open() {
        DefaultLogger.i(TAG, "connecting to " + mConfig.socketUrl);
        mState = ServerState.CONNECTING;
        mSocket = new WebSocketClient(URI.create(mConfig.socketUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                onSocketOpen(this);
            }

            @Override
            public void onMessage(String message) {
                onSocketMessage(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                onSocketClosed(this, reason);
            }

            @Override
            public void onError(Exception ex) {
                DefaultLogger.e(TAG, "socket error", ex);
                // Only SSL failures become an ERROR_SOCKET_CONNECTION_CERTIFICATE event here;
                // other errors are only logged at this point.
                if (ex instanceof SSLException) {
                    onSocketFailed(this, NetworkError.ERROR_SOCKET_CONNECTION_CERTIFICATE, ex.toString());
                }
            }
        };
        // connect returns at once. The client opens the connection on its own thread, and all the
        // callbacks above come from that thread.
        mSocket.connect();
    }

    private synchronized void onSocketOpen(WebSocketClient socket) {
        if (socket != mSocket) {
            return;
        }
        mState = ServerState.AUTHENTICATING;
        try {
            // Sent directly, because call would queue the message while the state is not READY.
            // The reply comes back as CALL_AUTHENTICATION and is handled by onAuthenticated.
            socket.send(message(ServerConstants.SERV_AUTHENTICATE, new JSONObject()
                    .put("vuid", mConfig.vuid)
                    .put("appVersion", mConfig.appVersion)
                    .put("locale", mConfig.locale)
                    .put("mcc", mConfig.mcc)).toString());
        } catch (JSONException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    private void onSocketClosed(WebSocketClient socket, String reason) {
        synchronized (this) {
            if (socket != mSocket) {
                return;
            }
            // A close in CONNECTING means the socket never came up, so it is reported as a
            // connection error rather than a disconnect. If the state is already INTERNET_LOST,
            // onSocketFailed returns without a second report.
            if (mState != ServerState.READY && mState != ServerState.AUTHENTICATING) {
                onSocketFailed(socket, NetworkError.ERROR_SOCKET_CONNECTION, reason);
                return;
            }
            DefaultLogger.w(TAG, "socket closed: " + reason);
            // In INTERNET_LOST the next call queues itself and reopens the socket.
            mState = ServerState.INTERNET_LOST;
        }
        notifyEvent(new NetworkEvent(EventType.ON_SOCKET_DISCONNECTED));
    }

    /** The connection could not be made: an error for the listener, and the next call tries again. */
    private void onSocketFailed(WebSocketClient socket, String code, String reason) {
        synchronized (this) {
            // A second failure report for the same socket is dropped, such as an SSL error
            // followed by that socket's close. The listener gets one error per failure.
            if (socket != mSocket || mState == ServerState.INTERNET_LOST) {
                return;
            }
            mState = ServerState.INTERNET_LOST;
        }
        DefaultLogger.e(TAG, "could not connect: " + reason);
        NetworkEvent event = new NetworkEvent(EventType.ON_ERROR);
        // Built with false. Server error replies in toEvent pass true, and upload failures pass
        // whether an HTTP status came back.
        event.error = new NetworkError(code, false, reason);
        notifyEvent(event);
    }

    private void onSocketMessage(WebSocketClient socket, String text) {
        NetworkEvent event;
        try {
            JSONObject message = new JSONObject(text);
            // getString throws for a reply without a method; that reply is logged and dropped.
            // Missing params become an empty object, so the handlers below never see null.
            String method = message.getString(KEY_METHOD);
            JSONObject params = message.optJSONObject(KEY_PARAMS);
            if (params == null) {
                params = new JSONObject();
            }
            DefaultLogger.d(TAG, "reply " + method);
            // The authentication reply is handled on its own path, because it changes state and
            // flushes the queue instead of only producing an event.
            if (ServerConstants.CALL_AUTHENTICATION.equals(method)) {
                onAuthenticated(socket, params);
                return;
            }
            event = toEvent(method, params);
        } catch (JSONException e) {
            DefaultLogger.e(TAG, "bad reply: " + text, e);
            return;
        }
        if (event != null) {
            notifyEvent(event);
        }
    }

    private void onAuthenticated(WebSocketClient socket, JSONObject params) {
        boolean reconnected;
        synchronized (this) {
            if (socket != mSocket) {
                return;
            }
            // The optString null defaults leave the token or REST address null when the reply
            // lacks them. The token then goes to every later call and upload.
            mToken = params.optString(ServerConstants.PARAM_SECURITY_TOKEN, null);
            sRestUrl = params.optString(ServerConstants.PARAM_REST_API_URL, null);
            mState = ServerState.READY;
            // For example, the first authentication reads false here and sets true. After a lost
            // connection and a new authentication it reads true, so ON_INTERNET_CONNECTED follows
            // ON_AUTHENTICATED.
            reconnected = mWasReady;
            mWasReady = true;
        }
        NetworkEvent event = new NetworkEvent(EventType.ON_AUTHENTICATED);
        event.options = params;
        notifyEvent(event);
        if (reconnected) {
            notifyEvent(new NetworkEvent(EventType.ON_INTERNET_CONNECTED));
        }
        synchronized (this) {
            // Queued calls are sent in the order they were made, each with the token just
            // received.
            for (JSONObject call : mPending) {
                sendNow(call);
            }
            mPending.clear();
        }
    }

    /** The event of a server reply, or null for a reply that makes none. */
    private NetworkEvent toEvent(String method, JSONObject params) {
        // Runs on the socket thread without the lock. The only state it writes is mUploadUrls,
        // which is synchronized itself.
        NetworkEvent event;
        if (ServerConstants.CALL_SET_SHOP_VERSION.equals(method)) {
            event = new NetworkEvent(EventType.ON_SHOP_VERSION_RECIEVED);
        } else if (ServerConstants.CALL_SET_SHOP_DATA.equals(method)) {
            event = new NetworkEvent(EventType.ON_SHOP_DATA_RECIEVED);
            JSONObject shop = params.optJSONObject(ServerConstants.PARAM_SHOP_DATA);
            event.shopData = shop == null ? null : shop.toString();
        } else if (ServerConstants.CALL_JOB_CREATED.equals(method)) {
            event = new NetworkEvent(EventType.ON_JOB_CREATED);
            // Records where this job's files go; upload looks the address up by the same job id.
            mUploadUrls.put(params.optString(ServerConstants.PARAM_JOB_ID),
                    params.optString(ServerConstants.PARAM_UPLOAD_URL));
        } else if (ServerConstants.CALL_JOB_CANCELED.equals(method)) {
            event = new NetworkEvent(EventType.ON_JOB_CANCELLED);
        } else if (ServerConstants.CALL_JOB_FINISHED.equals(method)) {
            event = new NetworkEvent(EventType.ON_JOB_FINISHED);
        } else if (ServerConstants.CALL_JOB_LINK_READY.equals(method)) {
            String type = params.optString(ServerConstants.PARAM_LINK_TYPE);
            String link = params.optString(ServerConstants.PARAM_LINK, null);
            // The link type picks both the event and the field for the link: preview and final
            // links go in videoUrl, share links in linkUrl. An unknown type makes no event.
            if (ServerConstants.PREVIEW_LINK.equals(type)) {
                event = new NetworkEvent(EventType.ON_JOB_LINK_PREVIEW);
                event.videoUrl = link;
            } else if (ServerConstants.SHARE_LINK.equals(type)) {
                event = new NetworkEvent(EventType.ON_JOB_LINK_SHARE);
                event.linkUrl = link;
            } else if (ServerConstants.FINAL_LINK.equals(type)) {
                event = new NetworkEvent(EventType.ON_JOB_LINK_FINAL);
                event.videoUrl = link;
                event.thumbUrl = params.optString(ServerConstants.PARAM_THUMB, null);
                event.linkUrl = params.optString(ServerConstants.PARAM_REST_API_URL, null);
            } else {
                DefaultLogger.w(TAG, "unknown link type " + type);
                return null;
            }
        } else if (ServerConstants.CALL_JOB_RENDERED.equals(method)) {
            event = new NetworkEvent(EventType.ON_JOB_RENDERED);
            event.videoUrl = params.optString(ServerConstants.PARAM_RENDER_VIDEO_URL, null);
            event.linkUrl = params.optString(ServerConstants.PARAM_RENDER_LINK, null);
            Object info = params.opt(ServerConstants.PARAM_RENDER_PARAMS);
            event.viberParams = info == null ? null : info.toString();
        } else if (ServerConstants.CALL_ERROR.equals(method)) {
            event = new NetworkEvent(EventType.ON_ERROR);
            event.error = new NetworkError(params.optString(ServerConstants.PARAM_ERROR_CODE), true,
                    params.optString(ServerConstants.PARAM_ERROR_DESC, null));
        } else {
            // onVideoUpdated, onVideoPublished: no event listens for them
            DefaultLogger.i(TAG, method + " " + params);
            return null;
        }
        // Every event kind gets these fields. shopVersion is 0 when the reply has none, since
        // optInt defaults to 0. options carries the whole params for anything not copied.
        event.jobId = params.optString(ServerConstants.PARAM_JOB_ID, null);
        event.shopVersion = params.optInt(ServerConstants.PARAM_SHOP_VERSION);
        event.options = params;
        return event;
    }

    private void notifyEvent(NetworkEvent event) {
        // Called from the socket thread, upload threads and Volley's main-thread delivery.
        // INetworkService moves every event to the main thread.
        mListener.onNetworkEvent(event.type, event);
    }

    private static JSONObject message(String method, JSONObject params) throws JSONException {
        return new JSONObject().put(KEY_METHOD, method).put(KEY_PARAMS, params);
    }

    /** Sends a call now when authenticated, else once authenticated (connecting again if the connection was lost). */
    private synchronized void call(String method, JSONObject params) {
        try {
            JSONObject message = message(method, params);
            // Only READY sends. In CONNECTING and AUTHENTICATING the call waits for
            // onAuthenticated to send it.
            if (mState == ServerState.READY) {
                sendNow(message);
                return;
            }
            mPending.add(message);
            // For example, after a close while READY, the first call queues itself and reopens the
            // socket; later calls see CONNECTING and only queue. In DISCONNECTED nothing reopens
            // until connect.
            if (mConfig != null && mState == ServerState.INTERNET_LOST) {
                open();
            }
        } catch (JSONException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    private void sendNow(JSONObject message) {
        try {
            // The token is added at send time, so queued calls carry the token of the
            // authentication that sends them.
            message.getJSONObject(KEY_PARAMS).put(ServerConstants.PARAM_SECURITY_TOKEN, mToken);
            mSocket.send(message.toString());
        } catch (Exception e) {
            // the connection closed meanwhile: the close event tells the listener
            DefaultLogger.e(TAG, "could not send " + message, e);
        }
    }

    public void getShopVersion() {
        call(ServerConstants.SERV_GET_SHOP_VERSION, new JSONObject());
    }

    public void getShop() {
        call(ServerConstants.SERV_GET_SHOP_DATA, new JSONObject());
    }

    @Override
    public void createJob(JSONObject job) {
        try {
            call(ServerConstants.SERV_CREATE_JOB, new JSONObject().put(ServerConstants.PARAM_JOB_DATA, job));
        } catch (JSONException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    @Override
    public void processJob(String jobId) {
        jobCall(ServerConstants.SERV_PROCESS_JOB, ServerConstants.PARAM_VIDEO_ID, jobId);
    }

    @Override
    public void cancelJob(String jobId) {
        jobCall(ServerConstants.SERV_CANCEL_JOB, ServerConstants.PARAM_JOB_ID, jobId);
    }

    @Override
    public void finishJob(String jobId) {
        jobCall(ServerConstants.SERV_FINISH_JOB, ServerConstants.PARAM_JOB_ID, jobId);
    }

    private void jobCall(String method, String key, String jobId) {
        try {
            call(method, new JSONObject().put(key, jobId));
        } catch (JSONException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    public void updateVideo(String videoId, JSONObject videoData) {
        try {
            call(ServerConstants.SERV_UPDATE_VIDEO, new JSONObject()
                    .put(ServerConstants.PARAM_VIDEO_ID, videoId)
                    .put(ServerConstants.PARAM_VIDEO_DATA, videoData));
        } catch (JSONException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    public void publishVideo(String videoId, String category, boolean publish) {
        try {
            call(ServerConstants.SERV_PUBLISH_VIDEO, new JSONObject()
                    .put(ServerConstants.PARAM_VIDEO_ID, videoId)
                    .put(ServerConstants.PARAM_VIDEO_CATEGORY, category)
                    .put(ServerConstants.PARAM_VIDEO_PUBLISH, publish));
        } catch (JSONException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    @Override
    public void uploadImage(String jobId, String path) {
        // The kind becomes the last part of the path. For example, an image for a job whose
        // address is A is posted to A/image, and its result arrives as ON_IMAGE_UPLOADED or as
        // ERROR_IMAGE_UPLOAD_FAIL.
        upload(jobId, path, "image", EventType.ON_IMAGE_UPLOADED, NetworkError.ERROR_IMAGE_UPLOAD_FAIL);
    }

    @Override
    public void uploadAudio(String jobId, String path) {
        upload(jobId, path, "audio", EventType.ON_AUDIO_UPLOADED, NetworkError.ERROR_AUDIO_UPLOAD_FAIL);
    }

    /** Posts the file to the job's upload address; the file is read off the calling thread. */
    private void upload(final String jobId, final String path, final String kind,
                        final EventType doneType, final String errorCode) {
        // The address is read on the calling thread. An upload requested before the job-created
        // reply therefore finds none and fails with errorCode.
        final String uploadUrl = mUploadUrls.get(jobId);
        // A thread per upload keeps the file reading off the caller's thread; the request itself
        // then runs on the Volley queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] content;
                try {
                    if (uploadUrl == null) {
                        // A missing address is thrown as an IOException, so it takes the same
                        // error path as an unreadable file.
                        throw new IOException("no upload address for job " + jobId);
                    }
                    content = readFile(path);
                } catch (IOException e) {
                    notifyError(jobId, new NetworkError(errorCode, false, e.toString()));
                    return;
                }
                JsonParamsRequest request = new JsonParamsRequest(Request.Method.POST, uploadUrl + "/" + kind,
                        "application/octet-stream", content,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                NetworkEvent event = new NetworkEvent(doneType);
                                event.jobId = jobId;
                                event.options = response;
                                notifyEvent(event);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                notifyError(jobId, new NetworkError(errorCode,
                                        NetworkUtils.statusCode(error) > 0, String.valueOf(error)));
                            }
                        });
                Map<String, String> headers = new HashMap<>();
                // mToken is read when this thread runs, so the header holds the latest token, or
                // null before any authentication.
                headers.put(ServerConstants.PARAM_SECURITY_TOKEN, mToken);
                request.setHeaders(headers);
                NetworkUtils.getRequestQueue().add(request);
            }
        }, "upload").start();
    }

    /**
     * Reads the whole file into memory. The stream is closed in finally whether reading succeeds
     * or throws.
     */
    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void notifyError(String jobId, NetworkError error) {
        NetworkEvent event = new NetworkEvent(EventType.ON_ERROR);
        event.jobId = jobId;
        event.error = error;
        notifyEvent(event);
    }
}
