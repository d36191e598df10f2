// Stands in for ExposureFilter of the Android port of the JH Labs filters: setExposure(exposure)
// sets the exposure; each channel v (0..1) becomes 1 - exp(-v * exposure), as film exposure does.
package com.jabistudio.androidjhlabs.filter;

public class ExposureFilter extends PointFilter {
    private float exposure = 1f;
    private int[] table;

    public void setExposure(float exposure) {
        this.exposure = exposure;
        table = null;
    }

    public int filterRGB(int x, int y, int argb) {
        if (table == null) {
            table = new int[256];
            for (int v = 0; v < 256; v++) {
                table[v] = clamp(Math.round(255f * (float) (1 - Math.exp(-v / 255f * exposure))));
            }
        }
        return lookup(argb, table, table, table);
    }
}
