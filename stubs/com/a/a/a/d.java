// Stands in for the grayscale filter of the com.a.a.a pixel filters: each pixel becomes its luma
// (0.299 R + 0.587 G + 0.114 B) in all three channels, alpha kept.
package com.a.a.a;

public class d extends f {
    protected int filterPixel(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, bl = argb & 0xff;
        int y = clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * bl));
        return (argb & 0xff000000) | (y << 16) | (y << 8) | y;
    }
}
