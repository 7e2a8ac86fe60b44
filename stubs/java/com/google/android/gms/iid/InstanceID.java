package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID: hands out a random token per sender and scope,
 * kept for the install in the app's preferences.
 */
public class InstanceID {

    private static final String PREFS = "instance_id_stand_in";
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        if (token == null) {
            // The token is made on the device in this stub and it never throws, whereas Play
            // services' getToken blocks to fetch it from Google's servers and can throw
            // IOException.
            token = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(key, token).commit();
        }
        Log.i("InstanceID", "getToken " + key + " -> " + token);
        return token;
    }
}
