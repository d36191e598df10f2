// Stands in for InvertFilter of the Android port of the JH Labs filters: each colour channel v
// becomes 255 - v (a photographic negative), alpha kept.
package com.jabistudio.androidjhlabs.filter;

public class InvertFilter extends PointFilter {
    public int filterRGB(int x, int y, int argb) {
        return (argb & 0xff000000) | (~argb & 0x00ffffff);
    }
}
