// Stands in for the invert filter of the com.a.a.a pixel filters: each colour channel v becomes
// 255 - v (a photographic negative), alpha kept.
package com.a.a.a;

public class e extends f {
    protected int filterPixel(int argb) {
        return (argb & 0xff000000) | (~argb & 0x00ffffff);
    }
}
