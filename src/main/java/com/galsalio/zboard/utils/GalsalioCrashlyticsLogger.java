/*
 * Sends log output to Crashlytics. Both overloads write the level, tag and message to the
 * Crashlytics log, and the throwable overload also records the exception as a non-fatal report.
 */
package com.galsalio.zboard.utils;

import com.crashlytics.android.Crashlytics;
import com.galsalio.sdk.logging.DefaultLogger;

public class GalsalioCrashlyticsLogger extends DefaultLogger {

    @Override
    public void log(int level, String tag, String msg) {
        Crashlytics.getInstance().core.log(level, tag, msg);
    }

    @Override
    public void log(int level, String tag, String msg, Throwable t) {
        Crashlytics.getInstance().core.log(level, tag, msg);
        Crashlytics.getInstance().core.logException(t);
    }
}
