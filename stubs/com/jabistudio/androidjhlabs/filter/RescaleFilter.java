// Stands in for RescaleFilter of the Android port of the JH Labs filters: every colour channel is
// multiplied by the scale (given to the constructor, changed by setScale(scale)) and clipped to
// 255.
package com.jabistudio.androidjhlabs.filter;

public class RescaleFilter extends PointFilter {
    private float scale;

    public RescaleFilter(float scale) {
        this.scale = scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int filterRGB(int x, int y, int argb) {
        int r = clamp(Math.round(((argb >> 16) & 0xff) * scale));
        int g = clamp(Math.round(((argb >> 8) & 0xff) * scale));
        int bl = clamp(Math.round((argb & 0xff) * scale));
        return (argb & 0xff000000) | (r << 16) | (g << 8) | bl;
    }
}
