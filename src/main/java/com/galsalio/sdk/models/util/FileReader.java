package com.galsalio.sdk.models.util;

import java.io.File;

// SKELETON
public class FileReader {
    public static double[] readDoubleArr(File p0) {
        return null;
    }
    public static void writeDoubleArr(File p0, double[] p1) {
    }
}
