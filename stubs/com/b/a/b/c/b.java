// Stands in for the bitmap displayer that the code names com.b.a.b.c.b
// (com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer, fade-in duration in ms).
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {
    public b(int durationMillis) {
        super(durationMillis);
    }
}
