package com.crashlytics.android;

// SKELETON
public class Crashlytics {
    public Crashlytics() {
    }
    public Crashlytics.Core core;
    public static Crashlytics getInstance() {
        return null;
    }
    public static class Core {
        public void log(int level, String tag, String msg) {
        }
        public void logException(Throwable t) {
        }
    }
}
