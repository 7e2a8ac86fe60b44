/*
 * Builds prefixed log tags and writes lines to android.util.Log. Each static shortcut fetches the
 * current logger from Log.getLogger and calls its instance log method. A subclass that overrides
 * the two log methods therefore receives every line the SDK logs.
 */
package com.galsalio.sdk.logging;

/**
 * Writes log lines to android.util.Log. The static calls go to the logger that {@link Log#setLogger}
 * set, so an app can route every line of the SDK elsewhere by extending this class.
 */
public class DefaultLogger {

    private static final String LOG_PREFIX = "galsalio_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // The 9-character prefix leaves 14 characters for the class name, so VideoDatabaseHelper
        // becomes galsalio_VideoDatabaseH.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public void log(int level, String tag, String msg) {
        // String.valueOf turns a null message into the text null, because android.util.Log.println
        // rejects a null message.
        android.util.Log.println(level, tag, String.valueOf(msg));
    }

    public void log(int level, String tag, String msg, Throwable t) {
        android.util.Log.println(level, tag, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    public static void v(String tag, String msg) {
        Log.getLogger().log(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.getLogger().log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.getLogger().log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.getLogger().log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.getLogger().log(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable t) {
        // A throwable without a message logs the text null above its stack trace.
        Log.getLogger().log(android.util.Log.ERROR, tag, String.valueOf(t.getMessage()), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.getLogger().log(android.util.Log.ERROR, tag, msg, t);
    }
}
