// Stands in for the view scale type that the code names com.b.a.b.a.h
// (com.nostra13.universalimageloader.core.assist.ViewScaleType); com.b.a.b.e.c maps it by name.
package com.b.a.b.a;

public enum h {
    CROP
}
