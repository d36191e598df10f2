/*
 * Lists the device's image albums from MediaStore and turns the user's picks into the ordered
 * frame list that SelectImageActivity receives. LoadAlbumsTask resets the shared AppData selection
 * state. queryMediaStore then builds one AlbumItem per bucket for the list, and one AlbumGroup of
 * MediaItems per bucket in AppData.photoList. openAlbum opens one album in DisplayAlbumActivity,
 * and results from child screens refresh the adapter's counts. The next button runs
 * PrepareSelectionTask, which writes every selected item from four AppData sources to the database
 * and AppData.selectedMedia; SortAlbumsTask then orders that list and starts the next screen.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.adapters.AlbumListAdapter;
import jalvomex.weddingmoviemaker.tovideo.database.DatabaseHelper;
import jalvomex.weddingmoviemaker.tovideo.data.AlbumGroup;
import jalvomex.weddingmoviemaker.tovideo.model.AlbumItem;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.model.MediaItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;
import jalvomex.weddingmoviemaker.tovideo.view.RevealBackgroundView;

public class AlbumListActivity extends AppCompatActivity
        implements RevealBackgroundView.OnStateChangeListener {

    Context context;
    Cursor cursor;
    Toolbar toolbar;
    RelativeLayout parentView;
    RevealBackgroundView revealBackground;
    RecyclerView albumList;
    ImageView backButton, nextButton;
    LinearLayout layoutRoot;
    /**
     * Static, so the value read from the instaidx extra survives new instances and is forwarded to
     * DisplayAlbumActivity and SelectImageActivity.
     */
    static int instaIndex = 0;
    ArrayList<MediaItem> mediaItems = null;
    ArrayList<AlbumItem> albums = null;
    /**
     * bucketId, currentGroup and mediaItems are working state for queryMediaStore: the bucket
     * whose group is being filled and the items collected for it so far.
     */
    String bucketId = "";
    ProgressDialog progressDialog = null;
    AlbumGroup currentGroup = null;
    CustomTextView titleText;
    LinearLayout nativeAdContainer;
    ImageLoader imageLoader;
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog cannot be cancelled and stays up across PrepareSelectionTask and
            // SortAlbumsTask. It is dismissed either when nothing was selected or just before
            // SelectImageActivity starts.
            progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new PrepareSelectionTask().execute();
        }
    };
    AlbumListAdapter albumAdapter;
    private LayoutInflater layoutInflater;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        // setupAds runs after setContentView because it looks up the AdView in the inflated
        // layout.
        setupAds();
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        initImageLoader();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // The value is read only when the intent has extras; otherwise the static value from
            // an earlier instance is kept.
            instaIndex = getIntent().getIntExtra("instaidx", 0);
        }

        parentView = (RelativeLayout) findViewById(R.id.rlParentView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setupViews();
        // setupRecyclerView must run before onResume, since it creates the albums list that
        // onResume checks.
        setupRecyclerView();
        setupRevealBackground(savedInstanceState);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

    }

    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onDestroy sets the loader to null, so it is rebuilt here if needed.
        if (imageLoader == null) {
            initImageLoader();
        }
        // Reloads only when either the album list or the shared photo groups are empty, so
        // returning from a child screen keeps the current selections instead of resetting them.
        if (albums.size() <= 0 || AppData.photoList.size() <= 0) {
            try {
                new LoadAlbumsTask().execute();
            } catch (Exception e) {

            }
        }
    }

    private void setupViews() {

        revealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        titleText = (CustomTextView) findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.selectalbum_title));

        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

        nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

        layoutRoot = (LinearLayout) findViewById(R.id.ll_layout);
    }

    private void setupRecyclerView() {

        albumList = (RecyclerView) findViewById(R.id.rvAlbumList);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumList
                .getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        albumList.setLayoutParams(layoutParams);

        albumList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out 300 extra pixels beyond the visible area, so
                // rows are bound before they scroll into view.
                return 300;
            }
        });

        albums = new ArrayList<AlbumItem>();
    }

    class LoadAlbumsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clears the shared selection state on the UI thread before the query runs, so a
            // reload starts with nothing selected.
            albums = new ArrayList<AlbumItem>();
            AppData.photoList.clear();
            AppData.selectedPhotoCount = 0;
            AppData.selectedMedia.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            queryMediaStore();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The adapter is built only after the query has filled albums; an empty result leaves
            // the list without an adapter and shows a toast instead.
            if (albums.size() > 0) {
                albumAdapter = new AlbumListAdapter(AlbumListActivity.this, imageLoader,
                        albums);
                albumList.setAdapter(albumAdapter);
            } else {
                Toast.makeText(AlbumListActivity.this, "No Media Record Found",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void queryMediaStore() {
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT};

        ArrayList<String> exceptBucketIds = new ArrayList<>();

        // Excludes the images in the bucket whose display name equals the app_folder_name string
        // resource.
        final String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " != ?";

        // Sorting by bucket name, then by newest _ID first, keeps a bucket's rows together and
        // puts its newest image first; that first existing image becomes the album's cover.
        cursor = getContentResolver()
                .query(images, projection, selection,
                        new String[]{getResources().getString(
                                R.string.app_folder_name)},
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                                + " ASC," + MediaStore.Images.ImageColumns._ID
                                + " DESC");

        if (cursor.getCount() >= 0) {
            if (cursor.moveToFirst()) {
                final int bucketNameColumn = cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                final int bucketIdColumn = cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                final int imageIdColumn = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns._ID);

                // Seeds the open group with the first row's bucket, so that row does not trigger a
                // flush of an empty group.
                bucketId = cursor.getString(bucketIdColumn);

                currentGroup = new AlbumGroup();
                mediaItems = new ArrayList<MediaItem>();

                currentGroup.bucketId = bucketId;

                do {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.bucketName = cursor.getString(bucketNameColumn);
                    albumItem.bucketId = cursor.getString(bucketIdColumn);

                    int id = cursor.getInt(imageIdColumn);
                    Uri contentUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Integer.toString(id));
                    // Rows whose file no longer exists on disk are skipped completely, so they
                    // neither create an album nor join a group.
                    final int path = cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA);
                    File imageFile = new File(cursor.getString(path));
                    if (imageFile.exists()) {

                        // height falls back to 1 when either dimension cannot be parsed
                        int width = 0;
                        int height;
                        try {

                            width = Integer.parseInt(cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)));
                            height = Integer.parseInt(cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)));
                        } catch (Exception e) {
                            height = 1;
                        }

                        // An album entry and a group flush happen only the first time a bucket id
                        // is seen. A bucket id met again after another bucket does not flush, so
                        // those rows join whichever group is open.
                        if (!exceptBucketIds.contains(albumItem.bucketId)) {
                            exceptBucketIds.add(albumItem.bucketId);
                            albumItem.imageUri = contentUri;
                            albumItem.imageId = id;
                            albums.add(albumItem);

                            // The previous bucket's items are flushed before this row is added, so
                            // this row starts the new group. For rows A1, A2, B1: at B1, group A
                            // with A1 and A2 is added to photoList, and B1 goes into a fresh list.
                            if (!bucketId.equals(albumItem.bucketId)) {
                                currentGroup.bucketId = bucketId;
                                currentGroup.mediaItems = new ArrayList<MediaItem>();
                                currentGroup.mediaItems.addAll(mediaItems);
                                AppData.photoList.add(currentGroup);
                                bucketId = albumItem.bucketId;
                                currentGroup = new AlbumGroup();
                                mediaItems = new ArrayList<MediaItem>();
                            }

                        }

                        // Every existing image becomes an unselected MediaItem. A selectionOrder
                        // of -1 means not picked; the later loops treat 0 or above as picked.
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.imageUri = contentUri;
                        mediaItem.imageId = id;
                        mediaItem.selectionOrder = -1;
                        mediaItem.width = width;
                        mediaItem.height = height;
                        mediaItem.selected = false;
                        mediaItems.add(mediaItem);
                    }
                } while (cursor.moveToNext());

                // The last bucket never meets a following bucket, so its group is flushed here
                // after the loop; in the A1, A2, B1 example this adds group B holding B1.
                currentGroup.bucketId = bucketId;
                currentGroup.mediaItems = new ArrayList<MediaItem>();
                currentGroup.mediaItems.addAll(mediaItems);
                AppData.photoList.add(currentGroup);
            }
            cursor.close();
        }
    }

    private void setupRevealBackground(Bundle savedInstanceState) {
        revealBackground.setFillPaintColor(Color.parseColor("#ffffff"));
        revealBackground.setOnStateChangeListener(this);
        // A fresh start plays the reveal, while a recreated activity restores the view's saved
        // state instead.
        if (savedInstanceState == null) {
            final int[] revealStartLocation = getIntent().getIntArrayExtra(
                    "reveal_start_location");
            if (revealStartLocation != null) {
                // The reveal waits for the first pre-draw so the view has been measured; the
                // listener removes itself so it fires only once.
                revealBackground.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                revealBackground.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                revealBackground.startReveal(revealStartLocation);
                                return true;
                            }
                        });
            }
        } else {
            revealBackground.restoreState();
        }

    }

    @Override
    public void onStateChanged(int state) {

        // The list is shown only once the reveal has finished, and hidden in every other state.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            albumList.setVisibility(View.VISIBLE);
        } else {
            albumList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11 is the request code openAlbum uses; the adapter is refreshed so album counts reflect
        // picks made in that screen.
        if (requestCode == 11) {
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            animateParentIn();
        }
        if (resultCode == RESULT_OK && requestCode == 13) {

            // Counts the extra items with a selectionOrder of 0 or more and passes the count to
            // the adapter under index 1; a count of zero leaves the adapter unchanged.
            int imagesCount = 0;
            for (int i = 0; i < AppData.extraItems.size(); i++) {
                if (AppData.extraItems.get(i).selectionOrder >= 0) {
                    imagesCount++;
                }
            }
            if (imagesCount > 0) {
                if (albumAdapter != null) {
                    albumAdapter.setSelectionCount(1, imagesCount);
                }
            }
            animateParentIn();
        }
        if (resultCode == RESULT_OK && requestCode == 14) {
            // The count comes from the result intent's count extra and goes to the adapter under
            // index 2 when it is above zero.
            int count = data.getIntExtra("count", 0);
            if (count > 0) {
                if (albumAdapter != null) {
                    albumAdapter.setSelectionCount(2, count);
                }
            }
            animateParentIn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Releases cached bitmaps and stops pending loads of the shared loader when this screen is
        // destroyed.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void animateParentIn() {
        // Starts the parent one screen width to the right and slides it back into place over 300
        // ms, after a 300 ms delay.
        parentView.setTranslationX(AppData.getScreenWidth());
        parentView.animate().translationX(0f).setDuration(300)
                .setStartDelay(300);
    }

    private class PrepareSelectionTask extends AsyncTask<Void, Void, String> {

        /**
         * Created in onPreExecute and closed in onPostExecute, so one helper serves the whole
         * background loop.
         */
        DatabaseHelper database = null;

        @Override
        protected void onPreExecute() {
            try {
                database = new DatabaseHelper(getApplicationContext());
                // Clears earlier rows on the UI thread before any insert, so the table holds only
                // this run's picks.
                database.clearAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Gallery picks keep their MediaStore imageId and are flagged neither as extra nor
                // as frame.
                for (int i = 0; i < AppData.photoList.size(); i++) {
                    for (int j = 0; j < AppData.photoList.get(i).mediaItems.size(); j++) {
                        if (AppData.photoList.get(i).mediaItems.get(j).selectionOrder >= 0) {
                            FrameItem item = new FrameItem();
                            // Each new item takes the persisted index id and advances it by one,
                            // so ids keep rising across runs; with a stored 7, three picks get 7,
                            // 8 and 9, and 10 is saved.
                            item.id = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(item.id + 1);

                            item.imageId = AppData.photoList.get(i).mediaItems.get(j).imageId;
                            item.path = AppData.photoList.get(i).mediaItems.get(j).imageUri
                                    .toString();
                            item.position = -1;
                            item.isExtra = false;
                            item.selectionOrder = AppData.photoList.get(i).mediaItems.get(j).selectionOrder;
                            item.isFrame = false;
                            database.insertFrame(item);
                            AppData.selectedMedia.add(item);
                        }
                    }
                }
                // Picks from cached groups are stored with imageId -1 and isExtra true. Their
                // selectionOrder and the group's count are reset, so they are not picked again on
                // the next run.
                for (int i = 0; i < AppData.cachedGroups.size(); i++) {
                    for (int j = 0; j < AppData.cachedGroups.get(i).mediaItems.size(); j++) {
                        if (AppData.cachedGroups.get(i).mediaItems.get(j).selectionOrder >= 0) {
                            FrameItem item = new FrameItem();
                            item.id = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(item.id + 1);

                            item.imageId = -1;
                            item.path = AppData.cachedGroups.get(i).mediaItems.get(j).imageUri
                                    .toString();
                            item.position = -1;
                            item.isExtra = true;
                            item.selectionOrder = AppData.cachedGroups.get(i).mediaItems.get(j).selectionOrder;
                            item.isFrame = false;
                            database.insertFrame(item);
                            AppData.selectedMedia.add(item);

                            AppData.cachedGroups.get(i).mediaItems.get(j).selectionOrder = -1;
                            AppData.cachedGroups.get(i).selectedCount = 0;
                        }
                    }
                }

                // Extra items likewise get imageId -1 and isExtra true, and are reset to
                // unselected after being copied.
                for (int i = 0; i < AppData.extraItems.size(); i++) {
                    if (AppData.extraItems.get(i).selectionOrder >= 0) {
                        FrameItem item = new FrameItem();
                        item.id = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(item.id + 1);

                        item.imageId = -1;
                        item.path = AppData.extraItems.get(i).path;
                        item.position = -1;
                        item.isExtra = true;
                        item.selectionOrder = AppData.extraItems.get(i).selectionOrder;
                        item.isFrame = false;
                        AppData.extraItems.get(i).selectionOrder = -1;
                        database.insertFrame(item);
                        AppData.selectedMedia.add(item);
                    }
                }

                // Frame picks are flagged isFrame. They are not reset here, but the frame list is
                // cleared in onPostExecute when anything was selected.
                for (int i = 0; i < AppData.frameItems.size(); i++) {
                    if (AppData.frameItems.get(i).selectionOrder >= 0) {
                        FrameItem item = new FrameItem();
                        item.id = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(item.id + 1);

                        item.imageId = -1;
                        item.path = AppData.frameItems.get(i).path;
                        item.position = -1;
                        item.isExtra = false;
                        item.selectionOrder = AppData.frameItems.get(i).selectionOrder;

                        item.isFrame = true;

                        database.insertFrame(item);
                        AppData.selectedMedia.add(item);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {

                // An index out of range stops the loops early; items inserted before that point
                // remain in the database and in selectedMedia.
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (database != null) {
                database.close();
            }
            // With at least one pick, the source lists are cleared before sorting. Because
            // photoList is then empty, coming back to this screen reloads the albums in onResume.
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

                new SortAlbumsTask().execute();

            } else {
                // With no picks the dialog is closed here, because SortAlbumsTask, which would
                // otherwise close it, is not started.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Select At Least One Image",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    class SortAlbumsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Orders selectedMedia in place, ascending by each item's getSortOrder value.
            // Collections.sort is stable, so items with equal values keep the order in which the
            // four source loops added them.
            Collections.sort(AppData.selectedMedia, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((FrameItem) o1, (FrameItem) o2);
                }

                public int compareItems(FrameItem item1, FrameItem item2) {
                    return Integer.valueOf(item1.getSortOrder()).compareTo(Integer.valueOf(item2.getSortOrder()));
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // With CLEAR_TOP, if SelectImageActivity is already in the task, the activities above
            // it are closed rather than stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Init ImageLoader
     */
    private void initImageLoader() {
        // Weak references let the memory cache drop bitmaps under memory pressure. RGB_565 uses
        // two bytes per pixel instead of four, and each image fades in over 400 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory(true)
                                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400)).build())
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every caller
        // of getInstance.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Open an album details
     */
    public void openAlbum(int pos) {
        Intent intent = new Intent(context, DisplayAlbumActivity.class);
        // The adapter position is sent under the bucketid key; request code 11 routes the result
        // to the refresh branch of onActivityResult.
        intent.putExtra("bucketid", pos);
        intent.putExtra("instaidx", instaIndex);
        startActivityForResult(intent, 11);
    }
}
