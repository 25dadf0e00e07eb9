/*
 * Renders a Drawable into an ARGB_8888 bitmap of width by height pixels, stretching it to fill the
 * whole area.
 */
package com.first.prescriptionm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable into a new bitmap of the given size.
 */
public class BitmapCapture {

    /**
     * The bitmap is mutable, so callers can go on drawing on it through a Canvas.
     */
    public static Bitmap captureDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The new bounds stay on the drawable after this call returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
