/*
 * Shows the saved drafts by adding a DraftsFragment to the frame container. The toolbar title
 * reads "My Drafts", the Next button is hidden and Back delegates to onBackPressed. The image
 * loader is configured first because the fragment receives it in its constructor.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.album.DraftsFragment;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class DraftActivity extends AppCompatActivity {

    ImageView backButton;
    ImageView nextButton;
    CustomTextView titleView;
    ImageLoader imageLoader;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Must run before the fragment is built, or the fragment would be given a null loader.
        initImageLoader();

        DraftsFragment draftsFragment = new DraftsFragment(this, imageLoader);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framefragment, draftsFragment);
        // The fragment is added only in onCreate, with no check for restored state.
        transaction.commit();

        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("My Drafts");

        // The cast requires the title view's parent to be a Toolbar; setting gravity to CENTER
        // centres the title within it.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);

        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        nextButton.setVisibility(View.GONE);

    }

    private void initImageLoader() {

        // Caches images in memory and on disk, decodes them as RGB_565 at 2 bytes per pixel, and
        // fades each image in over 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        // The loader is a shared singleton, so this configuration applies across the whole
        // process.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

}
