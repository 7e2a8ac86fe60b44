/*
 * Turns a timestamp into a relative phrase rounded to minutes, with its own text for less than a
 * minute.
 */
package com.galsalio.sdk.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.galsalio.sdk.R;

/**
 * Says how long ago a time was, e.g. "5 minutes ago".
 */
public class TimeAgo {

    /** time is in milliseconds, or in seconds when it is too small to be milliseconds. */
    public static String getTimeAgo(long time, Context context) {
        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            time *= 1000;
        }
        long now = System.currentTimeMillis();
        // A future time gives a negative difference, so it also reads as just now.
        if (now - time < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.galsalio_time_just_now);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
