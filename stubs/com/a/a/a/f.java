// Stands in for the point-filter base of the com.a.a.a pixel filters: a(pixels, width, height)
// maps every ARGB pixel through filterPixel(argb) into a new array; alpha is kept by the subclasses.
package com.a.a.a;

public abstract class f {
    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            out[i] = filterPixel(pixels[i]);
        }
        return out;
    }

    protected abstract int filterPixel(int argb);

    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Maps each colour channel through a 256-entry table, keeping alpha. */
    static int lookup(int argb, int[] red, int[] green, int[] blue) {
        return (argb & 0xff000000) | (red[(argb >> 16) & 0xff] << 16)
                | (green[(argb >> 8) & 0xff] << 8) | blue[argb & 0xff];
    }
}
