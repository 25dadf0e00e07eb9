/*
 * Decodes an image file into an ARGB_8888 bitmap whose pixel count stays near a limit of one and a
 * half screens. decodeFile reads the bounds alone and turns them into a sample size through
 * calculateSampleSize and computeScale. It then decodes from a fresh stream, and unreadable images
 * and out-of-memory failures give null.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.wallet.base.framework.utils.DisplayUtil;

/** 图片解码 */
class BitmapDecoder {

    /**
     * Taken from the screen size: a 1080 by 1920 screen gives 1080 * 1920 * 3 / 2 = 3,110,400.
     */
    private final int maxPixels; // 小图的上限

    BitmapDecoder(Context context) {
        maxPixels = DisplayUtil.getScreenWidth(context) * DisplayUtil.getScreenHeight(context) * 3
                / 2;
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int size, int pixels) {
        int initialsize = computeScale(options, size, pixels);
        int roundsize;
        // Small scales round up to a power of two, so 3 becomes 4 and 8 stays 8; larger ones round
        // up to a multiple of eight, so 10 becomes 16.
        if (initialsize <= 8) {
            for (roundsize = 1; roundsize < initialsize; roundsize <<= 1) {
            }
        } else {
            roundsize = (initialsize + 7) / 8 * 8;
        }
        return roundsize;
    }

    private static int computeScale(BitmapFactory.Options options, int size, int pixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound;
        if (pixels == -1)
            lowerBound = 1;
        else {
            // Smallest factor whose square brings the area under pixels: 4000 by 3000 against
            // 3,110,400 gives ceil(sqrt(3.86)) = 2.
            lowerBound = (int) Math.ceil(Math.sqrt(width * height / pixels));
        }
        int upperBound;
        if (size == -1)
            upperBound = 128;
        else {
            upperBound = (int) Math.min(Math.floor(width / size),
                    Math.floor(height / size));
        }
        if (upperBound < lowerBound)
            return lowerBound;
        if ((pixels == -1) && (size == -1))
            return 1;
        // With size -1, as decodeFile passes, every path returns lowerBound.
        return size != -1 ? upperBound : lowerBound;
    }

    Bitmap decodeFile(File file) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, so the real decode below opens the file again.
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = calculateSampleSize(options, -1, maxPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
