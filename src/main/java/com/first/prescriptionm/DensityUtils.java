/*
 * Multiplies dp by the display density and adds 0.5 before the cast, which rounds to the nearest
 * pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.first.prescriptionm;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
