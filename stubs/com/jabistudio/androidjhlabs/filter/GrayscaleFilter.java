// Stands in for GrayscaleFilter of the Android port of the JH Labs filters: each pixel becomes its
// luma (0.299 R + 0.587 G + 0.114 B) in all three channels, alpha kept.
package com.jabistudio.androidjhlabs.filter;

public class GrayscaleFilter extends PointFilter {
    public int filterRGB(int x, int y, int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, bl = argb & 0xff;
        int luma = clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * bl));
        return (argb & 0xff000000) | (luma << 16) | (luma << 8) | luma;
    }
}
