package com.galsalio.sdk.utils;

import android.graphics.RectF;

// SKELETON
public class RectUtils {
    public static void interpolateRect(RectF p0, RectF p1, float p2, RectF p3) {
    }
    public static void justify(RectF p0, float p1, int p2, int p3, boolean p4) {
    }
    public static void multiplyRect(RectF p0, RectF p1) {
    }
}
