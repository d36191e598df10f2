// Stands in for AndroidUtils, the bitmap helper of the Android port of the JH Labs filters:
// bitmapToIntArray(Bitmap) gives the bitmap's pixels as one int ARGB array, row by row (width *
// height entries).
package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

public class AndroidUtils {
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
