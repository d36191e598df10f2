// Stands in for the image loader singleton that the code names com.b.a.b.d_2; hands every call on
// to com.nostra13.universalimageloader.core.ImageLoader (universal-image-loader 1.9.5).
package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 {
    private static d_2 instance;
    private final ImageLoader loader = ImageLoader.getInstance();

    /** getInstance */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** init */
    public void a(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** displayImage(uri, imageView) */
    public void a(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }

    /** displayImage(uri, imageView, options) */
    public void a(String uri, ImageView imageView, c_2 options) {
        loader.displayImage(uri, imageView, options.options);
    }

    /** loadImage(uri, listener) */
    public void a(String uri, com.b.a.b.f.a listener) {
        loader.loadImage(uri, wrap(listener));
    }

    /** displayImage(uri, imageAware, options, listener) */
    public void a(String uri, com.b.a.b.e.c imageAware, c_2 options, com.b.a.b.f.a listener) {
        loader.displayImage(uri, imageAware, options.options, wrap(listener));
    }

    /** stop: cancels running tasks; the loader stays usable */
    public void b() {
        loader.stop();
    }

    /** clearMemoryCache */
    public void c() {
        loader.clearMemoryCache();
    }

    /** clearDiskCache */
    public void d() {
        loader.clearDiskCache();
    }

    private static ImageLoadingListener wrap(final com.b.a.b.f.a listener) {
        return new ImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.b.a.b.a.b(failReason));
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        };
    }
}
