/*
 * Parses the app's raw environments JSON into EnvData objects and finds the one named production.
 * readEnvironments must run before getProductionEnvironment, which otherwise sees an empty list.
 * Each read clears the list first, so repeated reads add no duplicates. Read or parse failures are
 * logged, not thrown, and leave the environments read so far in the list.
 */
package com.galsalio.sdk.core;

import android.content.Context;

import com.galsalio.sdk.R;
import com.galsalio.sdk.logging.DefaultLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the backend environments from the settings file shipped with the app (res/raw/environments.json).
 */
public class EnvReader {

    private static final String TAG = DefaultLogger.makeLogTag(EnvReader.class);
    private static final String PRODUCTION = "production";

    private final List<EnvData> mEnvironments = new ArrayList<>();

    public EnvReader() {
    }

    public void readEnvironments(Context context) {
        mEnvironments.clear();
        try (InputStream in = context.getResources().openRawResource(R.raw.environments)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read blocks until bytes arrive and returns -1 at the end, so the > 0 test copies the
            // whole file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The whole file is decoded as UTF-8 before parsing, and its top object must hold an
            // "environments" array or a JSONException is thrown.
            JSONArray envs = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))
                    .getJSONArray("environments");
            for (int i = 0; i < envs.length(); i++) {
                JSONObject env = envs.getJSONObject(i);
                // name and socketUrl are required, so an entry without them throws and ends the
                // loop; production is optional and defaults to false.
                mEnvironments.add(new EnvData(env.getString("name"), env.getString("socketUrl"),
                        env.optBoolean("production")));
            }
        } catch (IOException | JSONException e) {
            DefaultLogger.e(TAG, "Could not read the environment settings", e);
        }
    }

    /** The environment named "production", or null when the file has none. */
    public EnvData getProductionEnvironment() {
        for (EnvData env : mEnvironments) {
            // Matching uses the name field, not the production flag, so the first entry named
            // "production" is returned.
            if (PRODUCTION.equals(env.name)) {
                return env;
            }
        }
        return null;
    }
}
