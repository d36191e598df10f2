// Stands in for the image scale type that the code names com.b.a.b.a.d
// (com.nostra13.universalimageloader.core.assist.ImageScaleType); c_2.a maps it by name.
package com.b.a.b.a;

public enum d {
    IN_SAMPLE_POWER_OF_2
}
