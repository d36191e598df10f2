// Stands in for the curves filter of the com.a.a.a pixel filters: a(curves) sets one curve for
// all channels or three for red, green and blue (in that order); each channel is mapped
// through its curve's table.
package com.a.a.a;

public class b_2 extends f {
    private int[] red, green, blue;

    public void a(a_2[] curves) {
        red = curves[0].a();
        green = curves.length > 2 ? curves[1].a() : red;
        blue = curves.length > 2 ? curves[2].a() : red;
    }

    protected int filterPixel(int argb) {
        return lookup(argb, red, green, blue);
    }
}
