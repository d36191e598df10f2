// Stands in for CurvesFilter of the Android port of the JH Labs filters: setCurves(curves) sets one
// curve for all channels or three for red, green and blue (in that order); each channel is mapped
// through its curve's table.
package com.jabistudio.androidjhlabs.filter;

public class CurvesFilter extends PointFilter {
    private int[] red, green, blue;

    public void setCurves(Curve[] curves) {
        red = curves[0].makeTable();
        green = curves.length > 2 ? curves[1].makeTable() : red;
        blue = curves.length > 2 ? curves[2].makeTable() : red;
    }

    public int filterRGB(int x, int y, int argb) {
        return lookup(argb, red, green, blue);
    }
}
