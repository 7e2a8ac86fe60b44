package com.galsalio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the backend server: the HTTP side. Uploads of a job's audio and
 * background (/upload/{jobId}/audio|image), the shop's files (/files/..., from the data files
 * beside shop.json), rendered videos (/videos/...), share pages (/share/{id}) and the REST calls
 * of the app's VideoRestAPI (/rest/...).
 */
class HttpApi implements HttpHandler {

    private final ServerData mData;
    final HttpServer http;

    HttpApi(InetSocketAddress address, ServerData data) throws IOException {
        mData = data;
        http = HttpServer.create(address, 0);
        http.createContext("/", this);
        http.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        StandInServer.log("http " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.startsWith("/files/")) {
                InputStream in = getClass().getClassLoader().getResourceAsStream(resourceName(path));
                if (in == null) {
                    reply(exchange, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
                } else {
                    try {
                        reply(exchange, 200, type(path), in.readAllBytes());
                    } finally {
                        in.close();
                    }
                }
            } else if (path.startsWith("/videos/")) {
                File file = new File(mData.dir, new File(path).getName());
                if (file.isFile()) {
                    reply(exchange, 200, type(path), Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", "no video".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/share/")) {
                JSONObject video = mData.video(path.substring("/share/".length()));
                if (video == null) {
                    reply(exchange, 404, "text/plain", "no video".getBytes(StandardCharsets.UTF_8));
                } else {
                    String page = "<html><body><video controls src=\"" + video.optString("videoUrl")
                            + "\"></video></body></html>";
                    reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/upload/")) {
                upload(exchange, path.substring("/upload/".length()).split("/"));
            } else if (path.startsWith("/rest/")) {
                rest(exchange, path.substring("/rest/".length()).split("/"));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            json(exchange, 400, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    /** The resource of a /files/ path; names that climb out of files/ are refused. */
    private static String resourceName(String path) {
        String name = path.substring(1);
        return name.contains("..") ? "files/-" : name;
    }

    private void upload(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        ServerData.Job job = parts.length == 2 ? mData.job(parts[0]) : null;
        String user = mData.user(exchange.getRequestHeaders().getFirst("token"));
        if (!"POST".equals(exchange.getRequestMethod()) || job == null || !job.owner.equals(user)
                || !(parts[1].equals("audio") || parts[1].equals("image"))) {
            json(exchange, 404, new JSONObject().put("error", "no such upload"));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        File file = new File(mData.dir, job.id + "-" + parts[1]);
        Files.write(file.toPath(), body);
        synchronized (job) {
            if (parts[1].equals("audio")) {
                job.audio = file;
            } else {
                job.image = file;
            }
        }
        json(exchange, 200, new JSONObject().put("jobId", job.id).put("type", parts[1]).put("size", body.length));
    }

    private void rest(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        String vuid = exchange.getRequestHeaders().getFirst("vuid");
        if (!mData.isKnownUser(vuid)) {
            json(exchange, 401, new JSONObject().put("error", "unknown install"));
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (parts.length == 1 && parts[0].equals("videos") && query.containsKey("ids")) {
            JSONArray videos = new JSONArray();
            for (String id : query.get("ids").split(",")) {
                JSONObject video = mData.video(id);
                if (video != null) {
                    videos.put(video);
                }
            }
            json(exchange, 200, new JSONObject().put("videos", videos));
        } else if (parts.length == 1 && parts[0].equals("videos")) {
            List<JSONObject> list = mData.list(String.valueOf(query.get("list")));
            int offset = parseInt(query.get("offset"), 0);
            int count = parseInt(query.get("count"), list.size());
            JSONArray videos = new JSONArray();
            for (int i = offset; i < list.size() && i < offset + count; i++) {
                videos.put(list.get(i));
            }
            json(exchange, 200, new JSONObject().put("videos", videos));
        } else if (parts.length == 1 && parts[0].equals("search")) {
            List<String> ids = mData.search(String.valueOf(query.get("q")));
            json(exchange, 200, new JSONObject().put("ids", new JSONArray(ids)));
        } else if (parts.length == 3 && parts[0].equals("videos") && "POST".equals(exchange.getRequestMethod())) {
            videoCall(exchange, parts[1], parts[2], vuid);
        } else {
            json(exchange, 404, new JSONObject().put("error", "no such call"));
        }
    }

    private void videoCall(HttpExchange exchange, String id, String call, String vuid) throws IOException, JSONException {
        JSONObject video = mData.video(id);
        if (video == null) {
            json(exchange, 404, new JSONObject().put("error", "no video " + id));
            return;
        }
        JSONObject reply = new JSONObject().put("id", id).put("success", true);
        if (call.equals("update")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (mData) {
                if (!vuid.equals(video.optString("userId"))) {
                    json(exchange, 403, new JSONObject().put("error", "not the creator"));
                    return;
                }
                for (String key : new String[] {"title", "tags"}) {
                    if (form.containsKey(key)) {
                        video.put(key, form.get(key));
                    }
                }
            }
        } else if (call.equals("report")) {
            reply.put("reports", mData.report(id, vuid));
        } else if (call.equals("view")) {
            reply.put("views", mData.count(id, "views"));
        } else if (call.equals("download")) {
            reply.put("downloads", mData.count(id, "downloads"));
        } else {
            json(exchange, 404, new JSONObject().put("error", "no such call"));
            return;
        }
        json(exchange, 200, reply);
    }

    private static int parseInt(String value, int fallback) {
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String type(String path) {
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
