// Stands in for the image loading listener that the code names com.b.a.b.f.a
// (com.nostra13.universalimageloader.core.listener.ImageLoadingListener); d_2 forwards UIL's
// callbacks to it.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a {
    /** onLoadingStarted */
    void a(String imageUri, View view);

    /** onLoadingFailed */
    void a(String imageUri, View view, com.b.a.b.a.b failReason);

    /** onLoadingComplete */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** onLoadingCancelled */
    void b(String imageUri, View view);
}
