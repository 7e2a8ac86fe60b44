package com.galsalio.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the backend server: what the server knows. Sessions (token to install
 * id), the shop (from the data file shop.json), the jobs with their
 * uploaded files, and the videos that finished jobs became, with their reports, views and
 * downloads. Uploads and rendered videos are files in a directory of its own.
 */
class ServerData {

    static class Job {
        final String id;
        final String owner;
        final JSONObject data;
        File audio;
        File image;
        String state = "CREATED";

        Job(String id, String owner, JSONObject data) {
            this.id = id;
            this.owner = owner;
            this.data = data;
        }
    }

    final File dir;
    private final String shopText;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    /** Videos by id, oldest first. */
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, Set<String>> reporters = new HashMap<>();

    ServerData(File dir) throws IOException {
        this.dir = dir;
        this.shopText = readResource("shop.json");
    }

    private static String readResource(String name) throws IOException {
        InputStream in = ServerData.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource missing: " + name);
        }
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    synchronized String newSession(String vuid) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, vuid);
        return token;
    }

    /** The install id of a session token, or null for an unknown token. */
    synchronized String user(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized boolean isKnownUser(String vuid) {
        return vuid != null && sessions.containsValue(vuid);
    }

    /** The shop with its file base address set to this server's files. */
    JSONObject shop(String filesUrl) throws JSONException {
        JSONObject shop = new JSONObject(shopText);
        shop.put("baseUrl", filesUrl);
        return shop;
    }

    int shopVersion() throws JSONException {
        return new JSONObject(shopText).optInt("version", 1);
    }

    /** The shop's bundle of this id, or null. */
    JSONObject bundle(String bundleId) throws JSONException {
        return find(new JSONObject(shopText).optJSONArray("bundles"), "bundleId", bundleId);
    }

    /** The bundle's story of this id, or null. */
    static JSONObject story(JSONObject bundle, String storyId) throws JSONException {
        return bundle == null ? null : find(bundle.optJSONArray("stories"), "storyId", storyId);
    }

    /** The element of the array whose key has this value, or null. */
    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    synchronized Job createJob(String owner, JSONObject data) {
        Job job = new Job(UUID.randomUUID().toString().replace("-", ""), owner, data);
        jobs.put(job.id, job);
        return job;
    }

    synchronized Job job(String id) {
        return id == null ? null : jobs.get(id);
    }

    synchronized void addVideo(JSONObject video) throws JSONException {
        videos.put(video.getString("id"), video);
    }

    synchronized JSONObject video(String id) {
        return id == null ? null : videos.get(id);
    }

    /** Counts a report once per install; returns the video's report count. */
    synchronized int report(String id, String vuid) throws JSONException {
        JSONObject video = videos.get(id);
        Set<String> by = reporters.get(id);
        if (by == null) {
            by = new HashSet<>();
            reporters.put(id, by);
        }
        by.add(vuid);
        video.put("reports", by.size());
        return by.size();
    }

    synchronized int count(String id, String key) throws JSONException {
        JSONObject video = videos.get(id);
        int n = video.optInt(key) + 1;
        video.put(key, n);
        return n;
    }

    /** Published videos of a list (their category id), newest first. */
    synchronized List<JSONObject> list(String destination) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject video : videos.values()) {
            if (video.optBoolean("published") && destination.equals(video.optString("categoryId"))) {
                result.add(0, video);
            }
        }
        return result;
    }

    /** Ids of published videos whose title or tags hold the query, newest first. */
    synchronized List<String> search(String query) {
        String q = query.toLowerCase();
        List<String> result = new ArrayList<>();
        for (JSONObject video : videos.values()) {
            String text = (video.optString("title") + " " + video.optString("tags")).toLowerCase();
            if (video.optBoolean("published") && text.contains(q)) {
                result.add(0, video.optString("id"));
            }
        }
        return result;
    }
}
