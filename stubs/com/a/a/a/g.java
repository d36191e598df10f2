// Stands in for the posterize filter of the com.a.a.a pixel filters: a(levels) sets how many
// levels each colour channel keeps; every channel is rounded to the nearest of those levels.
package com.a.a.a;

public class g extends f {
    private int levels = 6;
    private int[] table;

    public void a(int levels) {
        this.levels = levels;
        table = null;
    }

    protected int filterPixel(int argb) {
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
