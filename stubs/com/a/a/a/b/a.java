// Stands in for com.a.a.a.b.a, the pixel filters' bitmap helper: a(Bitmap) gives the bitmap's
// pixels as one int ARGB array, row by row (width * height entries).
package com.a.a.a.b;

import android.graphics.Bitmap;

public class a {
    public static int[] a(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
