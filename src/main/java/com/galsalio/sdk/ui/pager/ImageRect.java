/*
 * Computes where a bitmap goes on a canvas. A rectangle given as fractions of the canvas is turned
 * into pixels, optionally fitted to the bitmap's aspect ratio, and then converted to a Matrix with
 * a rotation. generateScaledRect rebuilds the pixel rect whenever the percent rect, bitmap size,
 * canvas size or scaling options change. The rect stays invalid until a non-zero canvas size is
 * set. getInterpolatedMatrix blends this rect and rotation with another ImageRect by a fraction,
 * so two instances can describe the two ends of a transition.
 */
package com.galsalio.sdk.ui.pager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.galsalio.sdk.utils.RectUtils;

public class ImageRect {
    private int bitmapW = 0;
    private int bitmapH = 0;

    private int canvasW = 0;
    private int canvasH = 0;
    private RectF rect = new RectF();
    /**
     * The passed RectF is kept by reference; changes made to it later take effect only at the next
     * regeneration.
     */
    private RectF rectPercent;
    /**
     * Stays false until a non-zero canvas size is known, and getRect returns null meanwhile.
     */
    private boolean isRectValid = false;
    private float rotation;
    private boolean allowScale = true;
    private int scaleAlignX = 0;
    private int scaleAlignY = 0;
    private boolean scaleExpandToFit = false;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private boolean rotateRelativeToSelf = true;
    private RectF interRect = new RectF();
    private RectF bitmapRect = new RectF();
    /**
     * One matrix is reused for every call, so each returned matrix is overwritten by the next.
     */
    private Matrix bmpTransform = new Matrix();

    public ImageRect() {
        // Defaults to the whole canvas, 0,0 to 1,1.
        this(0, 0, 1, 1);
    }

    public ImageRect(float left, float top, float right, float bottom) {
        this(new RectF(left, top, right, bottom));
    }

    public ImageRect(RectF rect) {
        setPercentRect(rect);
    }

    public void setBitmapSize(Bitmap bitmap) {
        setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setBitmapSize(int width, int height) {
        if(width != bitmapW || height != bitmapH){
            bitmapW = width;
            bitmapH = height;
            generateScaledRect();
        }
    }

    public void setPercentRect(RectF r) {
        rectPercent = r;
        generateScaledRect();
    }

    public void setCanvasSize(int width,  int height) {
        // Zero sizes are ignored, so the last non-zero size is kept.
        if ((width != canvasW || height != canvasH) && width != 0 && height != 0) {
            canvasW = width;
            canvasH = height;
            generateScaledRect();
        }
    }

    public RectF getRect() {
        return isRectValid ? rect : null;
    }

    public void generateScaledRect() {
        if (canvasW == 0 || canvasH == 0){
            isRectValid = false;
        } else {
            isRectValid = true;
            // Starts from the full canvas, then applies rectPercent to it.
            rect.set(0, 0, canvasW, canvasH);
            RectUtils.multiplyRect(rect, rectPercent);
            // Fitting is skipped when scaling is off or the bitmap size is still unknown. Example:
            // a 200x100 bitmap has aspect 2.0.
            if (allowScale && bitmapW > 0 && bitmapH > 0) {
                float aspect = (float) bitmapW / bitmapH;
                RectUtils.justify(rect, aspect, scaleAlignX, scaleAlignY, scaleExpandToFit);
            }
        }
    }

    public void setScaling(boolean allowScaling, int alignX, int alignY, boolean expandToFit) {
        allowScale = allowScaling;
        scaleAlignX = alignX;
        scaleAlignY = alignY;
        scaleExpandToFit = expandToFit;
        generateScaledRect();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degrees) {
        // Rotation does not regenerate the rect; it is read only when a matrix is built.
        rotation = degrees;
    }

    public void setRotationParams(float pivotX, float pivotY, boolean relativeToSelf) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        rotateRelativeToSelf = relativeToSelf;
    }

    public Matrix getInterpolatedMatrix(ImageRect endRect, float x) {
        Matrix mtx;
        if (this == endRect || endRect == null) {
            mtx = this.getMatrix();
        } else {
            // Equal end rects skip interpolation.
            if (rect.equals(endRect.getRect())) {
                interRect.set(rect);
            } else {
                RectUtils.interpolateRect(rect, endRect.getRect(), x, interRect);
            }
            // Example: rotating from 0 to 90 degrees at x = 0.5 gives 45 degrees.
            float interRotation = interp(rotation, endRect.getRotation(), x);
            mtx = getMatrixFromParams(interRect, interRotation);
        }
        return mtx;
    }

    public Matrix getMatrix() {
        return getMatrixFromParams(rect, rotation);
    }

    private Matrix getMatrixFromParams(RectF targetRect, float degrees) {
        bitmapRect.set(0, 0, bitmapW, bitmapH);
        // FILL stretches the bitmap to exactly the target rect, so the aspect ratio is preserved
        // only by the earlier justify step.
        bmpTransform.setRectToRect(bitmapRect, targetRect, Matrix.ScaleToFit.FILL);
        // A self-relative pivot is a fraction of the bitmap, applied before mapping; 0.5 on a
        // 200x100 bitmap gives (100, 50). Otherwise the pivot is a fraction of the canvas, applied
        // after mapping.
        if (rotateRelativeToSelf) {
            bmpTransform.preRotate(degrees, pivotX * bitmapW, pivotY * bitmapH);
        } else {
            bmpTransform.postRotate(degrees, pivotX * canvasW, pivotY * canvasH);
        }
        return bmpTransform;
    }

    private static float interp(float start, float end, float x) {
        return (1 - x) * start + x * end;
    }

    /**
     * Works on the requested percent rects before any aspect fitting. It reuses interRect, so it
     * must run after the matrix for the same draw has been built.
     */
    public RectF getDebugRect(ImageRect endRect, float x) {
        RectUtils.interpolateRect(rectPercent, endRect.rectPercent, x, interRect);
        interRect.right *= canvasW;
        interRect.bottom *= canvasH;
        interRect.left *= canvasW;
        interRect.top *= canvasH;
        return interRect;
    }
}
