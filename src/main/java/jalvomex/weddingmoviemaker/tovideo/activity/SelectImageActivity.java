/*
 * Shows the photos chosen earlier in a three-column grid and, on Next, turns each into a square
 * JPEG frame on a background task before handing the list to the video preview. State is shared
 * through AppData's static lists: selectedMedia is read, videoList is replaced and editPacks is
 * cleared. The square size comes from PreferenceManager, and the "instaidx" extra is passed
 * through unchanged. The grid and the frame writer both resolve paths through sourceUri, so
 * content uris and plain file paths are handled alike.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.veltefen.maker.JalvoMexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

/*
 * Shows the chosen photos (AppData.selectedMedia, in the order of selection; opened from a draft
 * with "foldername", the draft's frames from AppData.frameItems). Next writes each one as
 * <app folder>/QyzxcTmp/N.jpg (N = 0, 1, ...), the photo fitted into a square of the stored square
 * width, puts those files into AppData.videoList and opens the preview.
 */
public class SelectImageActivity extends android.support.v7.app.AppCompatActivity {
    Context context;
    RecyclerView photoGrid;
    CustomTextView titleText;
    ImageView backButton, nextButton;
    /**
     * Created on each Next tap and dismissed once the frames are written.
     */
    ProgressDialog progressDialog = null;
    /**
     * Taken from the "instaidx" extra, 0 when absent, and only forwarded to the preview.
     */
    int instaIndex = 0;
    /**
     * Set up in onCreate before the adapter is attached, since every bind uses it.
     */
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
            // With nothing selected, no dialog is shown and no task starts.
            if (AppData.selectedMedia.size() <= 0) {
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Preparing...");
            // Not cancellable, so the screen stays blocked while the task reads selectedMedia.
            progressDialog.setCancelable(false);
            progressDialog.show();
            new WriteFramesTask().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        context = this;
        instaIndex = getIntent().getIntExtra("instaidx", 0);
        // A draft replaces whatever selection AppData held with the draft's frames; without the
        // extra, the current selection is shown as it is.
        if (getIntent().getStringExtra("foldername") != null) {
            AppData.selectedMedia.clear();
            AppData.selectedMedia.addAll(AppData.frameItems);
        }
        initImageLoader();

        titleText = (CustomTextView) findViewById(R.id.toolbar_title);
        titleText.setText("Selected (" + AppData.selectedMedia.size() + ")");
        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

        photoGrid = (RecyclerView) findViewById(R.id.rvSelectedPhotos);
        photoGrid.setLayoutManager(new GridLayoutManager(context, 3));
        photoGrid.setAdapter(new SelectedPhotosAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader = null;
        }
    }

    /**
     * A photo's path is a content uri; a draft frame's is a plain file path.
     */
    Uri sourceUri(FrameItem item) {
        Uri uri = Uri.parse(item.path);
        return uri.getScheme() == null ? Uri.fromFile(new File(item.path)) : uri;
    }

    /**
     * The photo scaled to fit a size x size square, centred on black; null when it cannot be read.
     */
    Bitmap squareFrame(FrameItem item, int size) {
        try {
            Uri uri = sourceUri(item);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, which consumes the stream, hence the
            // second openInputStream for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size while both halved sides still reach size, so the decoded
            // photo is never smaller than the square on either side. Example: 4000x3000 with size
            // 720 goes to 2 (2000x1500), then to 4 (1000x750), and stops because 500 < 720.
            while (options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap photo = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A stream that does not decode gives null, and the caller skips that photo.
            if (photo == null) {
                return null;
            }
            Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.BLACK);
            // The smaller ratio fits the whole photo inside the square. Continuing the example,
            // 1000x750 scales by 0.72 to 720x540 and is placed at left 0, top 90, with black bands
            // above and below.
            float scale = Math.min((float) size / photo.getWidth(), (float) size / photo.getHeight());
            int width = Math.round(photo.getWidth() * scale);
            int height = Math.round(photo.getHeight() * scale);
            int left = (size - width) / 2;
            int top = (size - height) / 2;
            canvas.drawBitmap(photo, null, new Rect(left, top, left + width, top + height),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            // The decoded source is freed here; only the frame is returned, and the caller
            // recycles it.
            photo.recycle();
            return frame;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    class WriteFramesTask extends AsyncTask<Void, Void, ArrayList<FrameItem>> {

        @Override
        protected ArrayList<FrameItem> doInBackground(Void... params) {
            // Runs off the main thread; mkdirs does nothing when the folder already exists, and
            // files with the same name are overwritten.
            File framesDir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp");
            framesDir.mkdirs();
            int size = PreferenceManager.getSquareWidth();
            ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
            for (int i = 0; i < AppData.selectedMedia.size(); i++) {
                Bitmap bitmap = squareFrame(AppData.selectedMedia.get(i), size);
                if (bitmap == null) {
                    continue;
                }
                // Named by the count of frames kept rather than by i, so skipped photos leave no
                // gap: if the second photo fails, the third is written as 1.jpg.
                File file = new File(framesDir, frames.size() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
                FrameItem frame = new FrameItem();
                frame.path = file.getAbsolutePath();
                frame.isFile = true;
                frames.add(frame);
            }
            return frames;
        }

        @Override
        protected void onPostExecute(ArrayList<FrameItem> frames) {
            super.onPostExecute(frames);
            // onPostExecute runs on the main thread, so the dialog and the AppData lists are
            // changed there.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Replaced rather than appended, so frames from an earlier run do not stay in the
            // list.
            AppData.videoList.clear();
            AppData.videoList.addAll(frames);
            // one edit state per new photo is rebuilt by the preview
            AppData.editPacks.clear();

            // This activity is not finished, so going back from the preview returns to the grid.
            Intent intent = new Intent(SelectImageActivity.this, JalvoMexActivity.class);
            intent.putExtra("instaidx", instaIndex);
            startActivity(intent);
        }
    }

    class SelectedPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return AppData.selectedMedia.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView photo = new ImageView(context);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cells are a third of the screen width tall, so in three columns they come out
            // roughly square.
            photo.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppData.getScreenWidth() / 3));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(photo) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Passes the uri string from sourceUri, so draft frames given as plain paths load as
            // file uris.
            imageLoader.displayImage(sourceUri(AppData.selectedMedia.get(position)).toString(),
                    (ImageView) holder.itemView);
        }
    }

    private void initImageLoader() {
        // RGB_565 takes half the memory per pixel of ARGB_8888, and images fade in over 400 ms.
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
        // getInstance returns the library's single shared loader, which this configuration is
        // applied to.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
