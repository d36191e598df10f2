// Stands in for com.bumptech.glide.Glide as the code calls it:
// with(context).load(model).a() (centerCrop) .a(resId) (placeholder) .c() (crossFade)
// .into(imageView). The load is handed to the same image loader the app uses elsewhere
// (com.nostra13.universalimageloader 1.9.5).
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class Glide {
    private final Context context;
    private String uri;
    private boolean centerCrop;
    private boolean crossFade;
    private int placeholder;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    /** A drawable resource id. */
    public Glide load(Integer resId) {
        this.uri = "drawable://" + resId;
        return this;
    }

    /** A file path or URL. */
    public Glide load(String path) {
        this.uri = path != null && path.startsWith("/") ? "file://" + path : path;
        return this;
    }

    /** centerCrop */
    public Glide a() {
        this.centerCrop = true;
        return this;
    }

    /** placeholder */
    public Glide a(int resId) {
        this.placeholder = resId;
        return this;
    }

    /** crossFade */
    public Glide c() {
        this.crossFade = true;
        return this;
    }

    public void into(ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true);
        if (placeholder != 0) {
            options.showImageOnLoading(placeholder).showImageOnFail(placeholder);
        }
        if (crossFade) {
            options.displayer(new FadeInBitmapDisplayer(300));
        }
        loader.displayImage(uri, view, options.build());
    }
}
