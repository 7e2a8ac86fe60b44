/*
 * Every public call builds its address from the REST base through restUri and hands a request to
 * send, which adds the install headers and queues it on the shared request queue. When no base is
 * known yet, each call reports failure at once instead of sending. The list calls parse a videos
 * array into VideoData. Search returns only ids, which getVideosById can then fetch. The per-video
 * POSTs report a success flag to an optional listener.
 */
package com.galsalio.sdk.content;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galsalio.sdk.json.JSONParser;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.video.ServerVideoData;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.network.ServerInterfaceImpl;
import com.galsalio.sdk.network.rest.JsonParamsRequest;
import com.galsalio.sdk.network.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's REST calls on videos, under the REST address that the server gave at
 * authentication. Each request names the install through the NetworkConfig in its headers.
 * Replies come on the main thread.
 */
public class VideoRestAPI {
    private static final String TAG = DefaultLogger.makeLogTag(VideoRestAPI.class);

    private final NetworkConfig mConfig;

    public VideoRestAPI(NetworkConfig config) {
        mConfig = config;
    }

    /** Changes the title and/or tags of one's own video; null leaves that field as it is. */
    public void update(VideoData video, String userId, String title, String tags, final IOnVideoUpdateListener listener) {
        // Only non-null fields become form parameters, so the server receives just the parts being
        // changed.
        Map<String, String> params = new HashMap<>();
        if (userId != null) {
            params.put("userId", userId);
        }
        if (title != null) {
            params.put("title", title);
        }
        if (tags != null) {
            params.put("tags", tags);
        }
        videoCall(video.getId(), "update", params, listener);
    }

    public void reportVideo(String videoId, IOnVideoUpdateListener listener) {
        videoCall(videoId, "report", new HashMap<String, String>(), listener);
    }

    public void trackVideoView(String videoId) {
        videoCall(videoId, "view", new HashMap<String, String>(), null);
    }

    public void trackVideoDownload(String videoId) {
        videoCall(videoId, "download", new HashMap<String, String>(), null);
    }

    /** Videos of a list (a category or destination), from offset on, for PublicVideoSource. */
    public void getVideoList(String destination, int offset, int count, IOnVideoListListener listener) {
        Uri.Builder uri = restUri("videos");
        // A null builder skips the parameters and lets getVideos report the error. For example,
        // offset 20 with count 10 asks for items 21 to 30 of the list.
        if (uri != null) {
            uri.appendQueryParameter("list", destination)
                    .appendQueryParameter("offset", Integer.toString(offset))
                    .appendQueryParameter("count", Integer.toString(count));
        }
        getVideos(uri, listener);
    }

    /** The videos of the given ids, for SearchVideoSource. */
    public void getVideosById(List<String> ids, IOnVideoListListener listener) {
        Uri.Builder uri = restUri("videos");
        if (uri != null) {
            // The ids are joined with commas into one parameter, e.g. a, b and c become ids=a,b,c,
            // escaped by the Uri builder.
            uri.appendQueryParameter("ids", TextUtils.join(",", ids));
        }
        getVideos(uri, listener);
    }

    /** Ids of the videos whose title or tags match the query, for SearchVideoSource. */
    public void searchVideoIds(String query, final IOnVideoIdsListener listener) {
        Uri.Builder uri = restUri("search");
        if (uri == null) {
            listener.onVideoIdsError();
            return;
        }
        send(Request.Method.GET, uri.appendQueryParameter("q", query).build().toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array = response.optJSONArray("ids");
                        List<String> ids = new ArrayList<>();
                        // A reply without an ids array gives an empty list rather than an error,
                        // and optString turns a non-string entry into its text.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            ids.add(array.optString(i));
                        }
                        listener.onVideoIds(ids);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onVideoIdsError();
                    }
                });
    }

    private void getVideos(Uri.Builder uri, final IOnVideoListListener listener) {
        if (uri == null) {
            listener.onVideoListError();
            return;
        }
        send(Request.Method.GET, uri.build().toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply missing the videos array, or with an entry that is not an
                            // object, fails the whole list. Entries the parser cannot map are
                            // dropped one by one in parseVideos.
                            listener.onVideoList(parseVideos(response.getJSONArray("videos")));
                        } catch (JSONException e) {
                            DefaultLogger.e(TAG, "bad video list", e);
                            listener.onVideoListError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onVideoListError();
                    }
                });
    }

    private static List<VideoData> parseVideos(JSONArray array) throws JSONException {
        List<VideoData> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ServerVideoData data = JSONParser.parse(array.getJSONObject(i), ServerVideoData.class);
            if (data != null) {
                videos.add(new VideoData(data));
            }
        }
        return videos;
    }

    /** A POST on one video; the listener (optional) hears whether the server took it. */
    private void videoCall(final String videoId, String call, Map<String, String> params, final IOnVideoUpdateListener listener) {
        Uri.Builder uri = restUri("videos");
        if (uri == null) {
            if (listener != null) {
                // Without a base address, the listener hears of the failure before this method
                // returns, unlike the asynchronous replies below.
                listener.onVideoUpdated(videoId, false);
            }
            return;
        }
        // The address is base/videos/<id>/<call>; for example, a report on video 42 posts to
        // …/videos/42/report, with the id escaped as a path segment.
        send(Request.Method.POST, uri.appendPath(videoId).appendPath(call).build().toString(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            // optBoolean gives false when success is missing, so only a reply that
                            // reports success counts.
                            listener.onVideoUpdated(videoId, response.optBoolean("success"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onVideoUpdated(videoId, false);
                        }
                    }
                });
    }

    /** The address of a REST call, or null before the server gave its REST address. */
    private static Uri.Builder restUri(String path) {
        // The base is read again on every call, so calls start working as soon as authentication
        // stores it, without rebuilding this object.
        String rest = ServerInterfaceImpl.getRestUrl();
        if (rest == null) {
            DefaultLogger.w(TAG, "no REST address yet");
            return null;
        }
        return Uri.parse(rest).buildUpon().appendPath(path);
    }

    private void send(int method, String url, Map<String, String> params,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonParamsRequest request = new JsonParamsRequest(method, url, params, listener, errorListener);
        Map<String, String> headers = new HashMap<>();
        // The values and names arrays are paired by index. Null values are left out so no header
        // carries a null; for example, a config without a vuid sends only the other three headers.
        String[] values = {mConfig.vuid, mConfig.appVersion, mConfig.locale, mConfig.mcc};
        String[] names = {"vuid", "appVersion", "locale", "mcc"};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                headers.put(names[i], values[i]);
            }
        }
        request.setHeaders(headers);
        NetworkUtils.getRequestQueue().add(request);
    }

    /**
     * Receives either the parsed videos or a single error call, when the base is missing, the
     * request fails or the reply cannot be read.
     */
    public interface IOnVideoListListener {
        void onVideoList(List<VideoData> videos);
        void onVideoListError();
    }

    public interface IOnVideoIdsListener {
        void onVideoIds(List<String> ids);
        void onVideoIdsError();
    }

    /**
     * success is false when the base is missing, the request fails, or the reply does not report
     * success.
     */
    public interface IOnVideoUpdateListener {
        void onVideoUpdated(String videoId, boolean success);
    }
}
