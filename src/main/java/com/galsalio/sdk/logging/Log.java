/*
 * Keeps one replaceable DefaultLogger instance in a static field and gives the SDK static v, d and
 * e calls that take a tag and a message, plus a Throwable for errors.
 */
package com.galsalio.sdk.logging;

/**
 * The SDK's log front: every line goes to the logger that is set, a {@link DefaultLogger} until
 * the app sets another.
 */
public class Log {

    /**
     * A DefaultLogger exists from class load, so getLogger never returns null unless setLogger was
     * handed null.
     */
    private static DefaultLogger sLogger = new DefaultLogger();

    public static void setLogger(DefaultLogger logger) {
        sLogger = logger;
    }

    static DefaultLogger getLogger() {
        return sLogger;
    }

    public static void v(String tag, String msg) {
        DefaultLogger.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        DefaultLogger.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        DefaultLogger.e(tag, msg, t);
    }
}
