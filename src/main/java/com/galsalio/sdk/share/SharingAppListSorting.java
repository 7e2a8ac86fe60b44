/*
 * Keeps one use count per ShareApp in private SharedPreferences, keyed by the enum's name, and
 * sorts dialog entries by those counts.
 */
package com.galsalio.sdk.share;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the sharing apps by use: each share (or launch from an app) counts for that app, and the
 * apps used most come first in the sharing dialog.
 */
public class SharingAppListSorting {
    private static final String PREFS_NAME = "galsalio_sharing_apps";

    private final SharedPreferences mPrefs;

    public SharingAppListSorting(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void notifyAppShared(ShareApp app) {
        // Reads the count, adds one and writes it with apply, so later reads in the process see
        // the new value at once. Renaming an enum constant starts its count again from 0.
        mPrefs.edit().putInt(app.name(), getCount(app) + 1).apply();
    }

    /** Sorts the list, most used first; apps used equally keep their order. */
    public void sort(List<SharingAppInfo> apps) {
        Collections.sort(apps, new Comparator<SharingAppInfo>() {
            @Override
            public int compare(SharingAppInfo a, SharingAppInfo b) {
                // Subtracting b's count from a's count gives descending order: with counts of 5
                // for a and 2 for b, the result is -3 and a comes first. Collections.sort is
                // stable, so ties keep the order of the input.
                return getCount(b.getType()) - getCount(a.getType());
            }
        });
    }

    private int getCount(ShareApp app) {
        return mPrefs.getInt(app.name(), 0);
    }
}
