// Stands in for the view-less image target that the code names com.b.a.b.e.c
// (com.nostra13.universalimageloader.core.imageaware.NonViewAware).
package com.b.a.b.e;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

public class c extends NonViewAware {
    public c(com.b.a.b.a.e imageSize, com.b.a.b.a.h scaleType) {
        super(imageSize, ViewScaleType.valueOf(scaleType.name()));
    }
}
