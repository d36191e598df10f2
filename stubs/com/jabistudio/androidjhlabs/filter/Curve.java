// Stands in for Curve of the Android port of the JH Labs filters: knots x (input) -> y (output),
// both in 0..1 and x ascending; makeTable() makes the 256-entry table by straight-line
// interpolation between the knots (flat beyond the first and last knot).
package com.jabistudio.androidjhlabs.filter;

public class Curve {
    public float[] x = {0, 1};
    public float[] y = {0, 1};

    protected int[] makeTable() {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            float in = v / 255f;
            float out;
            int n = x.length;
            if (in <= x[0]) {
                out = y[0];
            } else if (in >= x[n - 1]) {
                out = y[n - 1];
            } else {
                int k = 0;
                while (in > x[k + 1]) {
                    k++;
                }
                float span = x[k + 1] - x[k];
                float t = span == 0 ? 0 : (in - x[k]) / span;
                out = y[k] + t * (y[k + 1] - y[k]);
            }
            table[v] = PointFilter.clamp(Math.round(out * 255f));
        }
        return table;
    }
}
