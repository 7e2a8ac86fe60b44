/*
 * Checks by pixel how ImageCanvasTransition draws onto a 200×200 bitmap. Each rect uses fractions
 * of the canvas, so 0.5 maps to 100 px. The first test builds a transition over pages 0 to 2 that
 * moves between a start rect and an end rect and switches drawable at page 1. It then samples
 * pixels inside and just outside the interpolated rect. The second test sets an Animation after a
 * first draw and checks that the next draw is shifted by it.
 */
package com.galsalio.sdk.ui.pager;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.galsalio.sdk.R;
import com.galsalio.sdk.ui.pager.cache.BitmapPagerCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A transition over pages 0..2 that moves from the top left to the bottom right and changes image at page 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCanvasTransitionTest {

    /**
     * Exact ARGB values are expected where each drawable is opaque, and transparent is expected
     * elsewhere.
     */
    private static final int BLUE = 0xff2196f3;   // ic_share
    private static final int RED = 0xfff44336;    // ic_cancel

    /**
     * One shared bitmap; draw clears it before every frame.
     */
    private final Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

    private Bitmap draw(ImageCanvasTransition transition, int page, float offset) {
        // Clearing first means no pixel can be left over from an earlier frame and produce a false
        // match.
        screen.eraseColor(Color.TRANSPARENT);
        transition.drawToCanvas(new Canvas(screen), page, offset);
        return screen;
    }

    @Test
    public void movesBetweenTwoImagesAcrossThePages() {
        BitmapPagerCache cache = new BitmapPagerCache(RuntimeEnvironment.getApplication());
        ImageCanvasTransition transition = new ImageCanvasTransition(cache, R.drawable.ic_share, 0, 2);
        transition.addBitmap(R.drawable.ic_cancel, 1);
        // a wide start rect: the square image is centred in it
        transition.setRect(new RectF(0, 0, 1, 0.5f), new RectF(0.5f, 0.5f, 1, 1));

        draw(transition, 0, 0f);
        // The start rect is 0..200 by 0..100 and the square image is centred in it at 50..150, so
        // x=100 is inside it while x=25 and x=175 are outside.
        assertEquals(BLUE, screen.getPixel(100, 50));
        assertEquals(Color.TRANSPARENT, screen.getPixel(25, 50));
        assertEquals(Color.TRANSPARENT, screen.getPixel(175, 50));

        // three quarters of the way from 50,0-150,100 to 100,100-200,200, the second image
        draw(transition, 1, 0.5f);
        // Page 1 at offset 0.5 is 1.5 of the 2-page range, so 0.75 of the way. The left edge is 50
        // + 0.75·50 = 87.5 and the top is 0 + 0.75·100 = 75, giving 87.5..187.5 by 75..175.
        // Therefore x=90 is inside, x=85 is outside, and y=60 lies above the top edge.
        assertEquals(RED, screen.getPixel(90, 170));
        assertEquals(Color.TRANSPARENT, screen.getPixel(85, 170));
        assertEquals(Color.TRANSPARENT, screen.getPixel(100, 60));

        // the range ends before page 2
        draw(transition, 2, 0f);
        assertEquals(Color.TRANSPARENT, screen.getPixel(150, 150));
    }

    @Test
    public void anAnimationStartedAfterTheFirstDrawMovesTheImage() {
        ImageCanvasTransition transition = new ImageCanvasTransition(
                new BitmapPagerCache(RuntimeEnvironment.getApplication()), R.drawable.ic_share, 0, 2);
        // A single rect, 0..100 on both axes.
        transition.setRect(new RectF(0, 0, 0.5f, 0.5f));
        draw(transition, 0, 0f);
        assertEquals(BLUE, screen.getPixel(50, 50));

        // one image width to the right
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        // The from and to deltas are both one width, so the shift is the same at every moment; the
        // long duration only keeps the animation from ending before the draw.
        slide.setDuration(60000);
        transition.setAnimation(slide);
        transition.startAnimation();
        draw(transition, 0, 0f);
        // Shifted by 100 px, the image covers 100..200, so its old spot at 50,50 is now empty.
        assertEquals(BLUE, screen.getPixel(150, 50));
        assertEquals(Color.TRANSPARENT, screen.getPixel(50, 50));
    }
}
