// Stands in for the tone curve of the com.a.a.a pixel filters: knots a_4 (input) -> b (output),
// both in 0..1 and a_4 ascending; a() makes the 256-entry table by straight-line interpolation
// between the knots (flat beyond the first and last knot).
package com.a.a.a;

public class a_2 {
    public float[] a_4 = {0, 1};
    public float[] b = {0, 1};

    public int[] a() {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            float x = v / 255f;
            float y;
            int n = a_4.length;
            if (x <= a_4[0]) {
                y = b[0];
            } else if (x >= a_4[n - 1]) {
                y = b[n - 1];
            } else {
                int k = 0;
                while (x > a_4[k + 1]) {
                    k++;
                }
                float span = a_4[k + 1] - a_4[k];
                float t = span == 0 ? 0 : (x - a_4[k]) / span;
                y = b[k] + t * (b[k + 1] - b[k]);
            }
            table[v] = f.clamp(Math.round(y * 255f));
        }
        return table;
    }
}
