package com.galsalio.server;

import static com.galsalio.sdk.network.ws.ServerConstants.*;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the stand-in for the backend server: the WebSocket side. Each message is a JSON object
 * {"method": call, "params": {...}} with the calls and keys of ServerConstants, answered the same
 * way. Rendering is not rebuilt: a stand-in copies the job's uploaded audio into the job's video
 * files, which the HTTP side serves.
 */
class JobSocket extends WebSocketServer {

    static final String KEY_METHOD = "method";
    static final String KEY_PARAMS = "params";

    private final StandInServer mServer;
    private final ServerData mData;
    /** The stand-in renderer works on one job at a time, in the order they were processed. */
    private final ExecutorService mRenderer = Executors.newSingleThreadExecutor();
    final CountDownLatch started = new CountDownLatch(1);
    Exception startError;

    JobSocket(InetSocketAddress address, StandInServer server, ServerData data) {
        super(address);
        mServer = server;
        mData = data;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        StandInServer.log("socket open " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        StandInServer.log("socket closed " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StandInServer.log("socket error " + ex);
        if (conn == null) {
            // binding failed
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String method = null;
        JSONObject params = null;
        try {
            JSONObject call = new JSONObject(message);
            method = call.getString(KEY_METHOD);
            params = call.optJSONObject(KEY_PARAMS);
            if (params == null) {
                params = new JSONObject();
            }
            StandInServer.log("<- " + method + " " + params);
            String user = mData.user(params.optString(PARAM_SECURITY_TOKEN, null));
            if (SERV_AUTHENTICATE.equals(method)) {
                authenticate(conn, params);
            } else if (user == null) {
                error(conn, "galsalio_server_group_token", "not authenticated", params.optString(PARAM_JOB_ID, null));
            } else {
                handle(conn, method, params, user);
            }
        } catch (JSONException e) {
            error(conn, "galsalio_server_group_request", "bad " + method + ": " + e.getMessage(),
                    params == null ? null : params.optString(PARAM_JOB_ID, null));
        }
    }

    private void handle(WebSocket conn, String method, JSONObject params, String user) throws JSONException {
        if (SERV_GET_SHOP_VERSION.equals(method)) {
            send(conn, CALL_SET_SHOP_VERSION, new JSONObject().put(PARAM_SHOP_VERSION, mData.shopVersion()));
        } else if (SERV_GET_SHOP_DATA.equals(method)) {
            send(conn, CALL_SET_SHOP_DATA, new JSONObject()
                    .put(PARAM_SHOP_VERSION, mData.shopVersion())
                    .put(PARAM_SHOP_DATA, mData.shop(mServer.httpUrl() + "files/")));
        } else if (SERV_CREATE_JOB.equals(method)) {
            JSONObject data = params.getJSONObject(PARAM_JOB_DATA);
            if (ServerData.story(mData.bundle(data.optString("bundle")), data.optString("story")) == null) {
                error(conn, "galsalio_server_group_createjob", "no story " + data.optString("story")
                        + " in bundle " + data.optString("bundle"), null);
                return;
            }
            ServerData.Job job = mData.createJob(user, data);
            send(conn, CALL_JOB_CREATED, new JSONObject().put(PARAM_JOB_ID, job.id)
                    .put(PARAM_UPLOAD_URL, mServer.httpUrl() + "upload/" + job.id));
        } else if (SERV_PROCESS_JOB.equals(method)) {
            // The job id comes under the video id key, as the app sends it.
            final ServerData.Job job = ownJob(conn, params.optString(PARAM_VIDEO_ID), user);
            if (job != null) {
                job.state = "PROCESSING";
                final WebSocket client = conn;
                mRenderer.execute(new Runnable() {
                    @Override
                    public void run() {
                        render(client, job);
                    }
                });
            }
        } else if (SERV_CANCEL_JOB.equals(method)) {
            ServerData.Job job = ownJob(conn, params.optString(PARAM_JOB_ID), user);
            if (job != null) {
                synchronized (job) {
                    if (!"FINISHED".equals(job.state)) {
                        job.state = "CANCELED";
                    }
                }
                send(conn, CALL_JOB_CANCELED, new JSONObject().put(PARAM_JOB_ID, job.id));
            }
        } else if (SERV_FINISH_JOB.equals(method)) {
            ServerData.Job job = ownJob(conn, params.optString(PARAM_JOB_ID), user);
            if (job == null) {
                return;
            }
            if ("CANCELED".equals(job.state) || "CREATED".equals(job.state)) {
                error(conn, "galsalio_server_group_finishjob", "job " + job.id + " is " + job.state, job.id);
            } else if ("FINISHED".equals(job.state)) {
                send(conn, CALL_JOB_FINISHED, new JSONObject().put(PARAM_JOB_ID, job.id));
            }
            // a job still rendering finishes when its rendering ends
        } else if (SERV_UPDATE_VIDEO.equals(method)) {
            JSONObject video = ownVideo(conn, params.optString(PARAM_VIDEO_ID), user);
            if (video != null) {
                JSONObject meta = params.getJSONObject(PARAM_VIDEO_DATA);
                synchronized (mData) {
                    for (String key : new String[] {"title", "tags"}) {
                        if (meta.has(key)) {
                            video.put(key, meta.getString(key));
                        }
                    }
                }
                send(conn, CALL_VIDEO_UPDATED, new JSONObject().put(PARAM_VIDEO_ID, video.getString("id")));
            }
        } else if (SERV_PUBLISH_VIDEO.equals(method)) {
            JSONObject video = ownVideo(conn, params.optString(PARAM_VIDEO_ID), user);
            if (video != null) {
                boolean publish = params.optBoolean(PARAM_VIDEO_PUBLISH);
                synchronized (mData) {
                    video.put("published", publish);
                    video.put("publishDate", System.currentTimeMillis());
                    video.put("categoryId", params.optString(PARAM_VIDEO_CATEGORY, null));
                }
                send(conn, CALL_VIDEO_PUBLISHED, new JSONObject().put(PARAM_VIDEO_ID, video.getString("id"))
                        .put(PARAM_VIDEO_PUBLISH, publish));
            }
        } else {
            error(conn, "galsalio_server_group_request", "unknown call " + method, null);
        }
    }

    private void authenticate(WebSocket conn, JSONObject params) throws JSONException {
        String vuid = params.getString("vuid");
        String token = mData.newSession(vuid);
        // this server sets no switches, overrides or experiments
        send(conn, CALL_AUTHENTICATION, new JSONObject()
                .put(PARAM_SECURITY_TOKEN, token)
                .put(PARAMS_SWITCHES, new JSONObject())
                .put(PARAMS_SWITCHES_OVERRIDE, new JSONObject())
                .put(PARAMS_EXPERIMENTS, new JSONObject())
                .put(PARAM_PROFILE_PIC_URL, mServer.httpUrl() + "users/")
                .put(PARAM_REST_API_URL, mServer.httpUrl() + "rest/"));
    }

    private ServerData.Job ownJob(WebSocket conn, String id, String user) throws JSONException {
        ServerData.Job job = mData.job(id);
        if (job == null || !job.owner.equals(user)) {
            error(conn, "galsalio_server_group_job", "no job " + id, id);
            return null;
        }
        return job;
    }

    private JSONObject ownVideo(WebSocket conn, String id, String user) throws JSONException {
        JSONObject video = mData.video(id);
        if (video == null || !user.equals(video.optString("userId"))) {
            error(conn, "galsalio_server_group_video", "no video " + id, null);
            return null;
        }
        return video;
    }

    /**
     * The stand-in renderer: the preview and the final video are copies of the job's audio. Then
     * the links go out in the order preview, share, final, and the job becomes a video (with the
     * keys of the app's ServerVideoData).
     */
    private void render(WebSocket conn, ServerData.Job job) {
        try {
            synchronized (job) {
                if (!"PROCESSING".equals(job.state)) {
                    return;
                }
                if (job.audio == null) {
                    job.state = "FAILED";
                    error(conn, "galsalio_server_group_uploadedaudio", "job " + job.id + " has no audio", job.id);
                    return;
                }
            }
            String base = mServer.httpUrl();
            String preview = base + "videos/" + copy(job.audio, job.id + "-preview.mp4");
            String share = base + "share/" + job.id;
            send(conn, CALL_JOB_LINK_READY, new JSONObject().put(PARAM_JOB_ID, job.id)
                    .put(PARAM_LINK_TYPE, PREVIEW_LINK).put(PARAM_LINK, preview));
            send(conn, CALL_JOB_LINK_READY, new JSONObject().put(PARAM_JOB_ID, job.id)
                    .put(PARAM_LINK_TYPE, SHARE_LINK).put(PARAM_LINK, share));

            String video = base + "videos/" + copy(job.audio, job.id + ".mp4");
            JSONObject data = job.data;
            JSONObject bundle = mData.bundle(data.optString("bundle"));
            JSONObject story = ServerData.story(bundle, data.optString("story"));
            String character = base + "files/" + story.optString("characterImage");
            // the user's image, a cloned video's image, or the shop's stage
            String background = data.optString("imageUrl", null);
            JSONObject stage = ServerData.find(story.optJSONArray("stages"), "stageId", data.optString("stage"));
            if (job.image != null) {
                background = base + "videos/" + copy(job.image, job.id + ".jpg");
            } else if (stage != null) {
                background = base + "files/" + stage.optString("stageImage");
            }
            String thumb = background != null ? background : character;
            JSONObject info = new JSONObject().put("story", data.optString("story"))
                    .put("bundle", data.optString("bundle"))
                    .put("stage", data.optString("stage", null))
                    .put("logo", data.optString("logo"));
            synchronized (job) {
                if (!"PROCESSING".equals(job.state)) {
                    return;
                }
                job.state = "FINISHED";
                mData.addVideo(new JSONObject().put("id", job.id).put("userId", job.owner)
                        .put("bundleId", data.optInt("bundle")).put("storyId", data.optInt("story"))
                        .put("stageId", data.optInt("stage"))
                        .put("bundleName", bundle.optString("trackingName"))
                        .put("storyName", story.optString("trackingName"))
                        .put("characterImage", character).put("backgroundImage", background)
                        .put("videoUrl", video).put("previewUrl", preview).put("shareUrl", share)
                        .put("thumbnail", thumb).put("published", false)
                        .put("created", System.currentTimeMillis()).put("likes", 0).put("reports", 0));
            }
            send(conn, CALL_JOB_LINK_READY, new JSONObject().put(PARAM_JOB_ID, job.id)
                    .put(PARAM_LINK_TYPE, FINAL_LINK).put(PARAM_LINK, video)
                    .put(PARAM_THUMB, thumb).put(PARAM_REST_API_URL, base + "rest/videos/" + job.id));
            send(conn, CALL_JOB_RENDERED, new JSONObject().put(PARAM_JOB_ID, job.id)
                    .put(PARAM_RENDER_VIDEO_URL, video).put(PARAM_RENDER_LINK, share)
                    .put(PARAM_RENDER_PARAMS, info));
            send(conn, CALL_JOB_FINISHED, new JSONObject().put(PARAM_JOB_ID, job.id));
        } catch (IOException | JSONException e) {
            StandInServer.log("render failed " + e);
            error(conn, "galsalio_server_group_render", String.valueOf(e), job.id);
        }
    }

    private String copy(File from, String name) throws IOException {
        Files.copy(from.toPath(), new File(mData.dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    private void error(WebSocket conn, String code, String description, String jobId) {
        try {
            send(conn, CALL_ERROR, new JSONObject().put(PARAM_ERROR_CODE, code)
                    .put(PARAM_ERROR_DESC, description).put(PARAM_JOB_ID, jobId));
        } catch (JSONException e) {
            StandInServer.log("error reply failed " + e);
        }
    }

    private void send(WebSocket conn, String method, JSONObject params) throws JSONException {
        String text = new JSONObject().put(KEY_METHOD, method).put(KEY_PARAMS, params).toString();
        StandInServer.log("-> " + text);
        if (conn.isOpen()) {
            conn.send(text);
            // The library's selector thread drops the write request of a message queued while it
            // ends the write of the one before, and the message would then wait for the next: ask
            // again until it has gone out.
            while (conn.isOpen() && conn.hasBufferedData()) {
                onWriteDemand(conn);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    void shutdown() throws InterruptedException {
        mRenderer.shutdownNow();
        stop(1000);
    }
}
