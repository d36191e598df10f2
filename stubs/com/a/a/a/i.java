// Stands in for the solarise filter of the com.a.a.a pixel filters: as in the darkroom
// (Sabattier) effect, every colour channel above half brightness is inverted (v -> 255 - v),
// the darker ones stay, alpha kept.
package com.a.a.a;

public class i extends f {
    protected int filterPixel(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, bl = argb & 0xff;
        r = r > 127 ? 255 - r : r;
        g = g > 127 ? 255 - g : g;
        bl = bl > 127 ? 255 - bl : bl;
        return (argb & 0xff000000) | (r << 16) | (g << 8) | bl;
    }
}
