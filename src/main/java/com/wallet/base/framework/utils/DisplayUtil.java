/*
 * Reads the screen size in pixels and converts dp to px from the context's display metrics.
 */
package com.wallet.base.framework.utils;

import android.content.Context;

/**
 * Screen size and density conversions.
 */
public final class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 rounds instead of truncating: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px
        // rather than 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
