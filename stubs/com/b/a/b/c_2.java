// Stands in for the display options that the code names com.b.a.b.c_2 (with its builder c_2.a);
// wraps com.nostra13.universalimageloader.core.DisplayImageOptions.
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory */
        public a a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** cacheOnDisk */
        public a b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** considerExifParams */
        public a c(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        /** showImageOnLoading (placeholder resource) */
        public a a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** showImageOnFail (resource shown when the load fails) */
        public a b(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** delayBeforeLoading (milliseconds) */
        public a c(int delayInMillis) {
            builder.delayBeforeLoading(delayInMillis);
            return this;
        }

        /** bitmapConfig */
        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** imageScaleType */
        public a a(com.b.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        /** displayer */
        public a a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
