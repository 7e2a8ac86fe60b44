/*
 * Overrides only setImageBitmap, so every bitmap the parent view loads, whether from the cache or
 * from a file, is wrapped in a circular rounded drawable. Default and error images go through
 * setImageResource and are shown uncut.
 */
package com.galsalio.sdk.cache.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;

/**
 * An ExtendedImageView that shows its loaded image cut to a circle, e.g. a user's picture.
 */
public class ExtendedCircularImageView extends ExtendedImageView {

    public ExtendedCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        setImageDrawable(drawable);
    }
}
