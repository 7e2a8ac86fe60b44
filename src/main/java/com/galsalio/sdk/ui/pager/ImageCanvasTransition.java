/*
 * Draws a cached bitmap across a span of pager pages, moving, scaling, rotating and fading it as
 * the scroll position goes from startPage to endPage. Each draw turns the position into a fraction
 * x of that span. Two ImageRect objects describe the placement at each end and are interpolated by
 * x, and alpha is interpolated the same way. Extra bitmaps can take over at later pages. An
 * optional Android Animation, begun with startAnimation, is applied on top of the matrix and alpha
 * during draws. Bitmaps come from a BitmapPagerCache, which getCurrentBitmap reads without a null
 * check.
 */
package com.galsalio.sdk.ui.pager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galsalio.sdk.ui.pager.cache.BitmapPagerCache;
import com.galsalio.sdk.ui.pager.cache.CachedImage;

import java.util.ArrayList;
import java.util.List;

public class ImageCanvasTransition implements ICanvasTransition {
    /**
     * Alignment values: LEFT equals TOP (-1), RIGHT equals BOTTOM (1), and CENTER is 0.
     */
    public static final int LEFT = -1;
    public static final int RIGHT = 1;
    public static final int TOP = -1;
    public static final int BOTTOM = 1;
    public static final int CENTER = 0;

    private static final String TAG = "ImageCanvasTransition";
    private Paint paint;
    private boolean animating;
    private Animation animation;
    private Paint debugPaint;
    private Transformation transform;
    private long animationStartTime;
    protected float startPage;
    protected float endPage;
    protected ImageRect startRect = new ImageRect();
    protected ImageRect endRect = new ImageRect();
    private BitmapPagerCache cache;
    /**
     * Last canvas size pushed to the rects; both stay 0 until the first draw inside the range.
     */
    private int canvasW = 0;
    private int canvasH = 0;

    private float startAlpha = 1.0f;
    private float endAlpha = 1.0f;

    /**
     * By default the range is [startPage, endPage). For spans 0..1 and 1..2, only the second span
     * draws at page 1.0.
     */
    private boolean isStartInclusive = true;
    private boolean isEndInclusive = false;
    /**
     * Read in list order by getCurrentBitmap, so entries should be added in ascending page order
     * for the latest page to win.
     */
    private List<ImageRef> images;


    public ImageCanvasTransition(BitmapPagerCache cache, int bitmapId, float startPage,
                                 float endPage) {
        init(cache, new CachedImage(bitmapId, startPage, endPage), startPage, endPage);
    }
    public ImageCanvasTransition(BitmapPagerCache cache, String bitmapUrl, float startPage,
                                 float endPage) {
        init(cache, new CachedImage(bitmapUrl, startPage, endPage), startPage, endPage);
    }

    /**
     * Covers exactly one page, from pageNo to pageNo + 1.
     */
    public ImageCanvasTransition(BitmapPagerCache cache, int bitmapId, float pageNo) {
        this(cache, bitmapId, pageNo, pageNo + 1);
    }

    private void init(BitmapPagerCache cache, CachedImage img, float startPage, float endPage) {
        paint = new Paint();
        animating = false;
        this.cache = cache;
        this.startPage = startPage;
        this.endPage = endPage;
        images = new ArrayList<ImageRef>();
        // The first image takes effect from startPage; a key of 0 is not sent to the cache.
        images.add(new ImageRef(img.getKey(), startPage));
        if (cache != null && img.getKey() != 0) {
            cache.cacheBitmap(img);
        }
    }

    public void setRangeInclusive(boolean startInclusive, boolean endInclusive) {
        isStartInclusive = startInclusive;
        isEndInclusive = endInclusive;
    }

    public void drawToCanvas(Canvas canvas, int fullPageNo, float pageOffset) {
        drawToCanvas(canvas, fullPageNo, pageOffset, canvas.getWidth(), canvas.getHeight());
    }

    public void drawToCanvas(Canvas canvas, int fullPageNo, float pageOffset, int canvasWidth, int
            canvasHeight){
        float x, alpha;
        // Whole page plus scroll fraction, for example page 2 with offset 0.25 gives 2.25.
        float pageNo = fullPageNo + pageOffset;
        if ((pageNo > startPage && pageNo < endPage) || (pageNo == startPage && isStartInclusive)
                || (pageNo == endPage && isEndInclusive)) {
            Bitmap bitmap = getCurrentBitmap(pageNo);
            if (bitmap != null) {
                float pageDiff = endPage - startPage;
                // A zero-width span can only draw when the page equals both ends and that end is
                // inclusive; x is fixed at 0 to avoid dividing by zero.
                if (pageDiff == 0) {
                    x = 0;
                } else {
                    // Example: a span of 2..4 at page 2.5 gives x = 0.5 / 2 = 0.25.
                    x = (pageNo - startPage) / (endPage - startPage);
                }
                // Sizes are pushed when they change, and to an animation that was set after the
                // first draw at this size.
                if (canvasWidth != canvasW || canvasHeight != canvasH
                        || (animation != null && !animation.isInitialized())) {
                    canvasW = canvasWidth;
                    canvasH = canvasHeight;
                    startRect.setCanvasSize(canvasW, canvasH);
                    endRect.setCanvasSize(canvasW, canvasH);
                    if (animation != null) {
                        animation.initialize(bitmap.getWidth(), bitmap.getHeight(), canvasW,
                                canvasH);
                    }
                }
                // The returned matrix is startRect's reused instance; preConcat below changes it,
                // but it is rebuilt on every draw.
                Matrix mtx = startRect.getInterpolatedMatrix(endRect, x);
                alpha = interp(startAlpha, endAlpha, x);
                if (animating) {
                    // getTransformation returns false once the animation has ended, which clears
                    // animating so later draws skip it.
                    long animationTime = System.currentTimeMillis() - animationStartTime;
                    animating = animation.getTransformation(animationTime, transform);
                    if (animating) {
                        // Alpha and matrix parts of the animation are applied only when its
                        // transformation type includes them.
                        if ((transform.getTransformationType() & Transformation.TYPE_ALPHA) > 0) {
                            alpha *= transform.getAlpha();
                        }
                        if ((transform.getTransformationType() & Transformation.TYPE_MATRIX) > 0) {
                            mtx.preConcat(transform.getMatrix());
                        }
                    }
                }
                if (debugPaint != null) {
                    canvas.drawRect(startRect.getDebugRect(endRect, x), debugPaint);
                }
                // Paint fastest at full opacity
                if (alpha == 1.0f) {
                    canvas.drawBitmap(bitmap, mtx, null);
                } else if (alpha > 0) {
                    paint.setAlpha(Math.round(alpha * 255));
                    canvas.drawBitmap(bitmap, mtx, paint);
                }
            }
        } else {
            // Leaving the page range stops any running animation; startAnimation must be called
            // again to restart it.
            animating = false;
        }
    }

    /**
     * Linear blend: x = 0 gives start and x = 1 gives end.
     */
    private static float interp(float start, float end, float x) {
        return (1 - x) * start + x * end;
    }

    public void setAlpha(float startAlpha, float endAlpha){
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    /**
     * Rectangles are fractions of the canvas, not pixels.
     */
    public void setRect(RectF startRectPercent, RectF endRectPercent) {
        startRect.setPercentRect(startRectPercent);
        endRect.setPercentRect(endRectPercent);
    }
    public void setRect(RectF rectPercent) {
        startRect.setPercentRect(rectPercent);
        endRect.setPercentRect(rectPercent);
    }

    public void setScaling(boolean allowScaling, int alignX, int alignY, boolean expandToFit) {
        startRect.setScaling(allowScaling, alignX, alignY, expandToFit);
        endRect.setScaling(allowScaling, alignX, alignY, expandToFit);
    }

    public void setRotation(float startDegrees, float endDegrees) {
        startRect.setRotation(startDegrees);
        endRect.setRotation(endDegrees);
    }

    public void setRotation(float startDegrees, float endDegrees, float pivotX, float pivotY, boolean
            relativeToSelf) {
        startRect.setRotation(startDegrees);
        endRect.setRotation(endDegrees);
        startRect.setRotationParams(pivotX, pivotY, relativeToSelf);
        endRect.setRotationParams(pivotX, pivotY, relativeToSelf);
    }

    /**
     * The last entry whose page is at most pageNo wins, and id 0 is looked up if none matches.
     * With (5 at 0) and (7 at 1.5), page 1.2 gives 5 and page 2 gives 7. The bitmap size is pushed
     * into both rects, which recompute only when the size changes.
     */
    protected Bitmap getCurrentBitmap(float pageNo){
        int bitmapId = 0;
        for (ImageRef img : images) {
            if (pageNo >= img.page) {
                bitmapId = img.bitmapId;
            }
        }
        Bitmap bitmap = cache.getBitmap(bitmapId);
        if (bitmap != null) {
            startRect.setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
            endRect.setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
        }
        return bitmap;
    }

    public void addBitmap(int bitmapId, float page) {
        images.add(new ImageRef(bitmapId, page));
        if (cache != null) {
            // Added bitmaps are cached for the whole span, not just from their own page.
            cache.cacheBitmap(bitmapId, startPage, endPage);
        }
    }
    public void setAnimation(Animation animation) {
        this.animation = animation;
        // A new animation is initialized at the next draw, because the draw checks isInitialized.
        transform = new Transformation();
    }

    public void startAnimation() {
        animationStartTime = System.currentTimeMillis();
        // The animation clock counts from this call.
        animating = true;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setDebugMode(int color) {
        // When set, a filled rectangle is drawn beneath the bitmap on every draw.
        debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.FILL);
        debugPaint.setColor(color);
    }

    private static class ImageRef{
        public float page;
        public int bitmapId;
        public ImageRef(int bitmapId, float page) {
            this.bitmapId = bitmapId;
            this.page = page;
        }
    }
}
