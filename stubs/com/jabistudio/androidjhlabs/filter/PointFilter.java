// Stands in for PointFilter of the Android port of the JH Labs filters: filter(pixels, width,
// height) maps every ARGB pixel through filterRGB(x, y, argb) into a new array; alpha is kept by
// the subclasses.
package com.jabistudio.androidjhlabs.filter;

public abstract class PointFilter {
    public int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            out[i] = filterRGB(i % width, i / width, pixels[i]);
        }
        return out;
    }

    public abstract int filterRGB(int x, int y, int argb);

    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Maps each colour channel through a 256-entry table, keeping alpha. */
    static int lookup(int argb, int[] red, int[] green, int[] blue) {
        return (argb & 0xff000000) | (red[(argb >> 16) & 0xff] << 16)
                | (green[(argb >> 8) & 0xff] << 8) | blue[argb & 0xff];
    }
}
