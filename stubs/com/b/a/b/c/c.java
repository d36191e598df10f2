// Stands in for the bitmap displayer that the code names com.b.a.b.c.c
// (com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer, corner radius in px).
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {
    public c(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
