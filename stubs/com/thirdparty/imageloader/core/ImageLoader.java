// Stands in for com.thirdparty.imageloader.core.ImageLoader: the same image loader singleton,
// handed on to com.nostra13.universalimageloader.core.ImageLoader (universal-image-loader 1.9.5).
package com.thirdparty.imageloader.core;

public class ImageLoader {
    private static ImageLoader instance;
    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }
}
