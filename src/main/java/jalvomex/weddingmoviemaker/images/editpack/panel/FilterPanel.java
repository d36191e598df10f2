/*
 * Builds the strip of filter previews for the editor. createView inflates the panel, then
 * loadThumbnails reads one working image from the app folder on external storage and shrinks it to
 * 100 by 100. On the UI thread it then adds one labelled, round-cornered preview per filter, each
 * produced by ImageFilter. Tapping a preview stores its filter index in AppData.selectedIndex and
 * asks the hosting JalvoMexActivity to refresh its pager, so the context must be that activity.
 */
package jalvomex.weddingmoviemaker.images.editpack.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltefen.maker.JalvoMexActivity;

import java.io.File;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.effects.ImageFilter;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.ImageUtils;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class FilterPanel{
    Context context;
    LayoutInflater inflater;
    LinearLayout filterContainer;

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the index stored with setTag, so tapping the fourth preview stores 3, the
            // same value that was passed to applyEffect for that preview.
            AppData.selectedIndex = Integer.parseInt(String.valueOf(v.getTag()));
            ((JalvoMexActivity) context).refreshPager();
        }
    };

    public FilterPanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View view = inflater.inflate(R.layout.view_preview_filter, null);
        // filterContainer has to be assigned before loadThumbnails, because the runnable it posts
        // adds every preview row to this container.
        filterContainer = (LinearLayout) view.findViewById(R.id.ll_hs_container);
        loadThumbnails();
        return view;
    }

    private void loadThumbnails() {
        String imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";
        File imageFile = new File(imagePath);
        // When the working image is missing nothing is added, and the panel shows an empty strip.
        if (imageFile.exists()) {
            Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath);
            int thumbSize = 100;
            // One ImageFilter is built on this 100 by 100 copy and reused for all nine previews.
            sourceBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, thumbSize, thumbSize);
            final ImageFilter imageFilter = new ImageFilter(context, sourceBitmap);
            // Each label's position is the effect index given to applyEffect, so 0 is "  Original
            // " and 8 is "Vignette "; the spaces only pad the caption.
            final String[] labels = {"  Original  ", "Grayscale", "   Aamro  ", " Solarise ", "  Gradient", " Posterise", "  Rescale ", " Exposure ", "Vignette "};
            ((JalvoMexActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because it creates and attaches views; the filters are
                    // also applied here, one per loop pass.
                    for (int i = 0; i < labels.length; i++) {
                        LinearLayout row = new LinearLayout(context);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(rowParams);
                        row.setGravity(Gravity.CENTER);
                        row.setPadding(AppData.dpToPx(5), 0, 0, 0);
                        View filterThumb = ((JalvoMexActivity) context).getLayoutInflater().inflate(R.layout.view_filter_thumb, null);
                        LinearLayout thumbContainer = (LinearLayout) filterThumb.findViewById(R.id.llThumb);
                        ((CustomTextView) filterThumb.findViewById(R.id.tvTitle)).setText(labels[i]);
                        ImageView thumbView = (ImageView) filterThumb.findViewById(R.id.ivThumb);
                        Bitmap filteredBitmap = imageFilter.applyEffect(i, true);
                        thumbView.setImageBitmap(ImageUtils.roundCorners(filteredBitmap, 10));
                        // The tag carries the filter index read by the click listener
                        thumbContainer.setTag(i);
                        thumbContainer.setOnClickListener(filterClickListener);
                        row.addView(filterThumb);
                        filterContainer.addView(row);
                    }
                }
            });
        }
    }
}
