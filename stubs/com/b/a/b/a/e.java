// Stands in for the image size that the code names com.b.a.b.a.e
// (com.nostra13.universalimageloader.core.assist.ImageSize).
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class e extends ImageSize {
    public e(int width, int height) {
        super(width, height);
    }
}
