// Stands in for PosterizeFilter of the Android port of the JH Labs filters: setNumLevels(levels)
// sets how many levels each colour channel keeps; every channel is rounded to the nearest of those
// levels.
package com.jabistudio.androidjhlabs.filter;

public class PosterizeFilter extends PointFilter {
    private int levels = 6;
    private int[] table;

    public void setNumLevels(int levels) {
        this.levels = levels;
        table = null;
    }

    public int filterRGB(int x, int y, int argb) {
        if (table == null) {
            table = new int[256];
            int steps = Math.max(levels, 2) - 1;
            for (int v = 0; v < 256; v++) {
                table[v] = clamp(Math.round(Math.round(v * steps / 255f) * 255f / steps));
            }
        }
        return lookup(argb, table, table, table);
    }
}
