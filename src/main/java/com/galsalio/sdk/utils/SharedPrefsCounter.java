/*
 * Keeps named integer counters in one private preferences file, each counter under its own key. An
 * unset key reads as 0.
 */
package com.galsalio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A count kept in shared preferences under a key, e.g. how often a tooltip was shown.
 */
public class SharedPrefsCounter {

    private static final String PREFS_NAME = "galsalio_counters";

    private final SharedPreferences mPrefs;
    private final String mKey;

    public SharedPrefsCounter(Context context, String key) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mKey = key;
    }

    public int get() {
        return mPrefs.getInt(mKey, 0);
    }

    public void increment() {
        // apply updates the in-memory value at once, so get sees the new count immediately while
        // the disk write happens later.
        mPrefs.edit().putInt(mKey, get() + 1).apply();
    }
}
