/*
 * Contract for a layer drawn onto a canvas at a page position, which also reports whether it is
 * still animating.
 */
package com.galsalio.sdk.ui.pager;

import android.graphics.Canvas;

public interface ICanvasTransition {
    void drawToCanvas(Canvas canvas, int page, float pageOffset);
    boolean isAnimating();
}
