/*
 * RectF arithmetic that edits rects in place. It covers edge-wise interpolation, fitting to an
 * aspect ratio with alignment, and mapping a fractional sub-rect into a rect. No method allocates
 * a RectF, so callers reuse their own.
 */
package com.galsalio.sdk.utils;

import android.graphics.RectF;

/**
 * Rect arithmetic for the pager's image transitions.
 */
public class RectUtils {

    /**
     * Linear interpolation of every edge: x = 0 gives start, x = 1 gives end. The result goes into
     * out, which may be one of the inputs.
     */
    public static void interpolateRect(RectF start, RectF end, float x, RectF out) {
        // All four edges are computed before set is called, which is why out may be start or end.
        // A value of x outside 0..1 extrapolates.
        out.set(interp(start.left, end.left, x),
                interp(start.top, end.top, x),
                interp(start.right, end.right, x),
                interp(start.bottom, end.bottom, x));
    }

    /**
     * Shrinks (or, with expandToFit, grows) the rect to the given width/height aspect. The
     * unchanged side keeps its size; the other side is aligned by alignX / alignY: -1 keeps the
     * left/top edge, 0 centers, 1 keeps the right/bottom edge. For example a 200x100 rect and
     * aspect 1 give a 100x100 rect, or 200x200 when expanding.
     */
    public static void justify(RectF rect, float aspect, int alignX, int alignY, boolean expandToFit) {
        float width = rect.width();
        float height = rect.height();
        // Empty or inverted rects and non-positive aspects leave the rect unchanged, which also
        // avoids a division by zero.
        if (width <= 0 || height <= 0 || aspect <= 0) {
            return;
        }
        float newWidth = width;
        float newHeight = height;
        boolean rectIsWider = (width / height) > aspect;
        // Shrinking trims the longer side and expanding grows the shorter one. For a 200x100 rect
        // with aspect 1, shrinking sets the width to 100 and expanding sets the height to 200.
        if (rectIsWider != expandToFit) {
            newWidth = height * aspect;
        } else {
            newHeight = width / aspect;
        }
        // (align + 1) / 2 gives 0, 0.5 or 1 of the size change. Centering a 200x100 rect to 100
        // wide moves left by 50. Expanding it to 200 high with alignY 0 moves top by -50.
        float left = rect.left + (width - newWidth) * (alignX + 1) / 2f;
        float top = rect.top + (height - newHeight) * (alignY + 1) / 2f;
        rect.set(left, top, left + newWidth, top + newHeight);
    }

    /**
     * Maps a fractional rect (0..1 of each side) into rect: a 400x200 rect at 0,0 and
     * 0.25,0,0.75,0.5 give 100,0,300,100.
     */
    public static void multiplyRect(RectF rect, RectF percent) {
        float width = rect.width();
        float height = rect.height();
        // Width and height were read before set changes the rect.
        rect.set(rect.left + percent.left * width,
                rect.top + percent.top * height,
                rect.left + percent.right * width,
                rect.top + percent.bottom * height);
    }

    private static float interp(float start, float end, float x) {
        return (1 - x) * start + x * end;
    }
}
