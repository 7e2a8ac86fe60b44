package com.galsalio.sdk.utils;

// SKELETON
public class HashTagUtil {
    public static int getNumHashTags(String p0) {
        return 0;
    }
}
