// Stands in for the exposure filter of the com.a.a.a pixel filters: b(exposure) sets the
// exposure; each channel v (0..1) becomes 1 - exp(-v * exposure), as film exposure does.
package com.a.a.a;

public class c extends f {
    private float exposure = 1f;
    private int[] table;

    public void b(float exposure) {
        this.exposure = exposure;
        table = null;
    }

    protected int filterPixel(int argb) {
        if (table == null) {
            table = new int[256];
            for (int v = 0; v < 256; v++) {
                table[v] = clamp(Math.round(255f * (float) (1 - Math.exp(-v / 255f * exposure))));
            }
        }
        return lookup(argb, table, table, table);
    }
}
