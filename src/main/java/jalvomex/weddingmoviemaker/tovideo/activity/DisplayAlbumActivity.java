/*
 * Shows the photos of one album bucket in a pager and, on Next, turns every selection held in the
 * shared AppData lists into stored frame items before image arrangement begins. Selections come
 * from four sources in turn: photo buckets, cached groups, extra items and frame items. Each
 * selected entry becomes a FrameItem that is written to the database and appended to
 * AppData.selectedMedia. LoadItemsTask does this collection and, on success, clears the source
 * lists and starts SortItemsTask, which orders selectedMedia and opens SelectImageActivity. Back
 * instead recounts the bucket's selections and returns RESULT_OK.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.album.AlbumPagerAdapter;
import jalvomex.weddingmoviemaker.tovideo.database.DatabaseHelper;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class DisplayAlbumActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static so that updateTitle can reach it without an instance; it holds the title view of the
     * most recently created instance and is cleared in onDestroy only when it still belongs to the
     * instance being destroyed.
     */
    static CustomTextView toolbarTitle;
    Context context;
    LinearLayout parentView;
    int bucketId;
    ImageView nextButton;
    ImageView backButton;

    /**
     * Passed to AlbumPagerAdapter as its page count, while instaIndex is read from the "instaidx"
     * extra and handed unchanged to SelectImageActivity.
     */
    int pageCount = 1;
    int instaIndex = 0;
    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    /**
     * Guards against repeated Next taps: it becomes false once LoadItemsTask starts and true again
     * only when that task finds nothing selected, so tapping Next again while preparing does
     * nothing.
     */
    Boolean prepareAllowed = true;
    ImageLoader imageLoader;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishWithResult();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (prepareAllowed) {
                // The dialog cannot be cancelled; it stays up until LoadItemsTask finds nothing
                // selected or SortItemsTask finishes.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LoadItemsTask().execute();
                prepareAllowed = false;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is alive; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display_album);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        context = this;
        Intent intent = getIntent();
        // bucketId indexes AppData.photoList, and 0 is used when the extra is missing.
        bucketId = intent.getIntExtra("bucketid", 0);
        instaIndex = intent.getIntExtra("instaidx", 0);

        parentView = (LinearLayout) findViewById(R.id.llParentView);
        slideInParent();
        initViews();
        // The loader must exist before setupViewPager hands it to the adapter; otherwise the
        // adapter would receive null.
        initImageLoader();
        setupViewPager();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Throws when the album list is no longer available
            String bucketName = AppData.photoList.get(bucketId).bucketName;

            if (imageLoader == null) {
                initImageLoader();
            }

        } catch (Exception ex) {
            // Reached when bucketId no longer indexes AppData.photoList, for example after
            // LoadItemsTask's onPostExecute has cleared that list. The album list is then
            // reopened, and CLEAR_TOP removes any activities above an existing instance of it.
            Intent intent = new Intent(context, AlbumListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void initViews() {

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        updateTitle();
        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

    }

    /**
     * Reads AppData.selectedPhotoCount, so a count of 5 shows "Photos (5)". It relies on
     * toolbarTitle being set, which initViews does and onDestroy may undo.
     */
    public static void updateTitle() {

        toolbarTitle.setText("Photos (" + AppData.selectedPhotoCount + ")");

    }

    private void setupViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), pageCount, this, imageLoader, bucketId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

    }

    private void finishWithResult() {

        // Changes the stored showcase value from 0 to 1 on the first exit; any other value is left
        // as it is.
        if (PreferenceManager.getShowcase() == 0) {
            PreferenceManager.setShowcase(1);
        }

        // Recounts the bucket's selections so the album list sees a current number. A negative
        // selectionOrder means not selected, so entries with orders 0, 2 and -1 give a
        // selectedCount of 2.
        int selectionCount = 0;
        int size = AppData.photoList.get(bucketId).mediaItems.size();
        for (int i = 0; i < size; i++) {
            if (AppData.photoList.get(bucketId).mediaItems.get(i).selectionOrder >= 0) {
                ++selectionCount;
            }
        }
        AppData.photoList.get(bucketId).selectedCount = selectionCount;

        if (imageLoader != null) {
            // Frees cached bitmaps and halts pending loads before the result is returned.
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
        setResult(RESULT_OK);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A newer instance may have replaced the static field, so it is cleared only when it still
        // points at this activity's own view.
        if (toolbarTitle == findViewById(R.id.toolbar_title)) {
            toolbarTitle = null;
        }

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader = null;
        }

    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void slideInParent() {

        // Places the content one screen width to the left, then slides it back to 0 over 300 ms
        // after a 300 ms delay.
        parentView.setTranslationX(-AppData.getScreenWidth());
        parentView.animate().translationX(0).setDuration(300).setStartDelay(300);

    }

    /**
     * Shared by both tasks: the Next listener shows it, and it is dismissed either by
     * LoadItemsTask when nothing is selected or by SortItemsTask when sorting is done.
     */
    ProgressDialog progressDialog = null;

    private class LoadItemsTask extends AsyncTask<Void, Void, String> {
        DatabaseHelper writer = null;

        @Override
        protected void onPreExecute() {

            try {
                // Runs on the UI thread and empties the previously stored frames before new ones
                // are inserted. If the constructor throws, writer stays null, and onPostExecute
                // checks for that before closing it.
                writer = new DatabaseHelper(context);
                writer.clearAll();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {

                // Photo-bucket pass: each selected item keeps its imageId and URI string and has
                // isExtra set to false.
                int bucketCount = AppData.photoList.size();
                for (int i = 0; i < bucketCount; i++) {
                    int itemCount = AppData.photoList.get(i).mediaItems.size();
                    for (int j = 0; j < itemCount; j++) {

                        int selectionOrder = AppData.photoList.get(i).mediaItems.get(j).selectionOrder;
                        if (selectionOrder >= 0) {

                            FrameItem item = new FrameItem();
                            // Reads the stored id counter and then advances it, so a counter at 41
                            // gives this item id 41 and leaves 42 for the next item.
                            item.id = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(item.id + 1);
                            item.imageId = AppData.photoList.get(i).mediaItems.get(j).imageId;
                            item.path = AppData.photoList.get(i).mediaItems.get(j).imageUri.toString();
                            item.position = -1;
                            item.isExtra = false;
                            item.selectionOrder = selectionOrder;
                            item.isFrame = false;

                            writer.insertFrame(item);
                            AppData.selectedMedia.add(item);

                        }
                    }
                }

                // Cached-group pass: items get no imageId (-1) and isExtra true. The source
                // selection is reset and the group's count is zeroed so the selection does not
                // carry over to a later session.
                int groupCount = AppData.cachedGroups.size();
                for (int i = 0; i < groupCount; i++) {
                    int itemCount = AppData.cachedGroups.get(i).mediaItems.size();
                    for (int j = 0; j < itemCount; j++) {

                        int selectionOrder = AppData.cachedGroups.get(i).mediaItems.get(j).selectionOrder;
                        if (selectionOrder >= 0) {

                            FrameItem item = new FrameItem();
                            item.id = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(item.id + 1);
                            item.imageId = -1;
                            item.path = AppData.cachedGroups.get(i).mediaItems.get(j).imageUri.toString();
                            item.position = -1;
                            item.isExtra = true;
                            item.selectionOrder = selectionOrder;
                            item.isFrame = false;


                            writer.insertFrame(item);
                            AppData.selectedMedia.add(item);

                            AppData.cachedGroups.get(i).mediaItems.get(j).selectionOrder = -1;
                            AppData.cachedGroups.get(i).selectedCount = 0;
                        }
                    }
                }

                // Extra-item pass: the stored path is used as it is, isExtra is true, and the
                // source entry's selectionOrder goes back to -1.
                int extraCount = AppData.extraItems.size();
                for (int i = 0; i < extraCount; i++) {

                    int selectionOrder = AppData.extraItems.get(i).selectionOrder;
                    if (selectionOrder >= 0) {

                        FrameItem item = new FrameItem();
                        item.id = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(item.id + 1);
                        item.imageId = -1;
                        item.path = AppData.extraItems.get(i).path;
                        item.position = -1;
                        item.isExtra = true;
                        item.selectionOrder = selectionOrder;
                        item.isFrame = false;

                        AppData.extraItems.get(i).selectionOrder = -1;

                        writer.insertFrame(item);
                        AppData.selectedMedia.add(item);

                    }

                }

                // Frame pass, the only one that sets isFrame true. Source entries are not reset
                // here, but onPostExecute clears frameItems.
                int frameCount = AppData.frameItems.size();
                for (int i = 0; i < frameCount; i++) {

                    int selectionOrder = AppData.frameItems.get(i).selectionOrder;
                    if (selectionOrder >= 0) {

                        FrameItem item = new FrameItem();
                        item.id = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(item.id + 1);
                        item.imageId = -1;
                        item.path = AppData.frameItems.get(i).path;
                        item.position = -1;
                        item.isExtra = false;
                        item.selectionOrder = selectionOrder;

                        item.isFrame = true;
                        writer.insertFrame(item);

                        AppData.selectedMedia.add(item);

                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {

            }
            // An index error only ends collection early; items already inserted and appended stay
            // in place.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Any collected item counts as success. The source lists are cleared so the next album
            // session starts empty, and the dialog stays up until SortItemsTask dismisses it.
            if (AppData.selectedMedia.size() > 0) {
                if (AppData.photoList.size() > 0) {
                    AppData.photoList.clear();
                }
                if (AppData.frameItems.size() > 0) {
                    AppData.frameItems.clear();
                }
                if (AppData.selectedFrames.size() > 0) {
                    AppData.selectedFrames.clear();
                }
                if (AppData.selectedAlbums.size() > 0) {
                    AppData.selectedAlbums.clear();
                }

                if (writer != null) {
                    writer.close();
                }

                new SortItemsTask().execute();

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (writer != null) {
                    writer.close();
                }
                // Re-enables Next so the user can select an image and try again.
                prepareAllowed = true;
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }

        }
    }

    class SortItemsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Sorts ascending by getSortOrder. Collections.sort is stable, so items with equal
            // sort order keep their collection order: buckets, then groups, then extras, then
            // frames.
            Collections.sort(AppData.selectedMedia, new Comparator<FrameItem>() {
                @Override
                public int compare(FrameItem frameItem, FrameItem frameItem2) {
                    return Integer.valueOf(frameItem.getSortOrder()).compareTo(frameItem2.getSortOrder());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Intent intent = new Intent(DisplayAlbumActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // With NEW_TASK and CLEAR_TOP, any existing SelectImageActivity in the stack has the
            // activities above it removed and is not duplicated.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void initImageLoader() {
        // Caches images in memory and on disk, decodes them as RGB_565 at 2 bytes per pixel
        // instead of 4, and fades each image in over 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        // WeakMemoryCache lets cached bitmaps be reclaimed under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader is a process-wide singleton, so this is the same object that other screens
        // configure and stop.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
