// Stands in for SolarizeFilter of the Android port of the JH Labs filters: as in the darkroom
// (Sabattier) effect, every colour channel above half brightness is inverted (v -> 255 - v),
// the darker ones stay, alpha kept.
package com.jabistudio.androidjhlabs.filter;

public class SolarizeFilter extends PointFilter {
    public int filterRGB(int x, int y, int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, bl = argb & 0xff;
        r = r > 127 ? 255 - r : r;
        g = g > 127 ? 255 - g : g;
        bl = bl > 127 ? 255 - bl : bl;
        return (argb & 0xff000000) | (r << 16) | (g << 8) | bl;
    }
}
