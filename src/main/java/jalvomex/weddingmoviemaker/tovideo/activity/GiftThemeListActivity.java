/*
 * Copies the theme images bundled under the "themes" asset folder into a Themes folder on external
 * storage, then shows them through a ThemePagerAdapter pager. hasThemeFiles decides whether
 * copying runs and creates the folder and a .nomedia marker when needed. copyThemeAsset writes an
 * asset only if no file of that name exists and records thumbnail names in the static themeFiles
 * list, which every copy pass rebuilds. reloadThemes reruns the pass, and the image loader is set
 * up before any pager is created because the adapter receives it.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.album.ThemePagerAdapter;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

public class GiftThemeListActivity extends AppCompatActivity {

    Context context;
    Toolbar toolbar;

    ImageButton backButton;
    ImageLoader imageLoader;
    ViewPager viewPager;
    ThemePagerAdapter adapter;

    int pageCount = 1;
    String folderPath = null;
    boolean themesReady = false;
    /**
     * Static list of thumbnail names with ".png" removed; it is emptied at the start of each copy
     * pass and refilled from the asset list.
     */
    public static ArrayList<String> themeFiles;
    int currentIndex = 0;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gifttheme_list);

        context = this;

        if (imageLoader == null) {
            initImageLoader();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initBackButton();

        // Stored in shared AppData; false when the "ifFromDrawer" extra is absent.
        AppData.fromDrawer = getIntent().getBooleanExtra("ifFromDrawer", false);

        // The copy pass may already build the pager; setupViewPager then runs again and replaces
        // the adapter.
        copyThemesFromAssets();
        setupViewPager();

    }

    private void copyThemesFromAssets() {

        if (Boolean.TRUE == hasThemeFiles()) {

            if (folderPath == null) {
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            }

            // The .nomedia marker keeps the media scanner from indexing the copied theme images.
            File themesFolder = new File(folderPath + "/Themes");
            File nomedia = new File(themesFolder, ".nomedia");

            try {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            String[] fileList = null;
            try {
                fileList = getAssets().list("themes");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            themeFiles = new ArrayList<String>();
            // Every asset is passed on, thumbnails and full images alike; only names containing
            // "_thumb_" are recorded.
            for (String item : fileList) {
                copyThemeAsset(item, folderPath + "/Themes");
            }
            setupViewPager();

        }

    }

    private Boolean hasThemeFiles() {

        Boolean result = false;

        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }

        File themePath = new File(folderPath + "/Themes");
        // A missing or empty folder is created and given a .nomedia file, and the result then
        // depends on that file. After mkdirs and a successful createNewFile the folder holds one
        // entry, so true is returned. In the else branch any entry, including .nomedia alone, also
        // gives true.
        if (!themePath.exists() || themePath.list().length == 0) {

            themePath.mkdirs();
            try {
                File nomedia = new File(themePath, ".nomedia");
                nomedia.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            result = themePath.list().length > 0;
        } else {
            int themeCount = themePath.list().length;
            if (themeCount > 0) {
                result = true;
            }
        }

        return result;
    }

    private void copyThemeAsset(String filename, String folderpath) {

        AssetManager assetManager = getAssets();

        File outFile = new File(folderpath + "/" + filename);
        try (InputStream in = assetManager.open("themes/" + filename)) {

            // Thumbnails are recorded whether or not they are copied on this pass, so
            // "x_thumb_1.png" is stored as "x_thumb_1".
            if (filename.contains("_thumb_"))
                themeFiles.add(filename.replace(".png", ""));

            // Existing files are kept, so a repeated pass copies only what is missing.
            if (!outFile.exists()) {
                try (OutputStream out = new FileOutputStream(folderpath + "/" + filename)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException ex) {
                    // a part-written copy is removed: the theme shows as not installed and is copied again
                    if (outFile.exists())
                        outFile.delete();
                }
            }

        } catch (IOException ignored) {

        }

    }

    private void initBackButton() {

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

    }

    private void setupViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Passes a page count of 1 and the shared loader to the adapter.
        adapter = new ThemePagerAdapter(getSupportFragmentManager(), pageCount, context, imageLoader);
        viewPager.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Frees cached bitmaps, stops loading and drops the reference, so onCreate's null check
        // would build a new loader.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader = null;
        }
    }

    private void initImageLoader() {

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
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    /**
     * Ignores both arguments and reruns the copy pass, which rebuilds themeFiles and the pager.
     */
    public void reloadThemes(String themeName, int position) {
        copyThemesFromAssets();
    }

}
