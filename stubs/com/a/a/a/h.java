// Stands in for the rescale filter of the com.a.a.a pixel filters: every colour channel is
// multiplied by the scale (given to the constructor, changed by b(scale)) and clipped to 255.
package com.a.a.a;

public class h extends f {
    private float scale;

    public h(float scale) {
        this.scale = scale;
    }

    public void b(float scale) {
        this.scale = scale;
    }

    protected int filterPixel(int argb) {
        int r = clamp(Math.round(((argb >> 16) & 0xff) * scale));
        int g = clamp(Math.round(((argb >> 8) & 0xff) * scale));
        int bl = clamp(Math.round((argb & 0xff) * scale));
        return (argb & 0xff000000) | (r << 16) | (g << 8) | bl;
    }
}
