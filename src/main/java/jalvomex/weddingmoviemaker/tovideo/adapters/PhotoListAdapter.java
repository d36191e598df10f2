/*
 * Shows the photos of one album, chosen by albumIndex in the shared AppData.photoList, as a grid
 * whose cells a tap selects or deselects. Each media item stores its selection in selectionOrder,
 * taken from a counter read from and written back to PreferenceManager, so later picks get higher
 * values. A tap also changes the static selectedCount and AppData.selectedPhotoCount and refreshes
 * DisplayAlbumActivity's title. Cells grow in with a scale animation until the last photo has been
 * bound.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.DisplayAlbumActivity;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    int albumIndex = 0;
    private boolean animationsSuppressed = false;
    private Context context;
    /**
     * Highest position bound so far; animateEntrance compares it with totalCount - 1 to decide
     * when to stop animating.
     */
    private int highestPosition = 0;
    ImageLoader imageLoader;
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Static, so it is shared by every instance and outlives any one adapter; here only taps
     * change it.
     */
    public static int selectedCount = 0;
    /**
     * Taken once from getItemCount in the constructor and never updated.
     */
    int totalCount = 0;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cellLayout;
        ImageView photo;
        ImageView selectionArea;
        ImageView selectionIcon;

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public PhotoListAdapter(Context context, ImageLoader imageLoader, int albumIndex) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
        this.totalCount = getItemCount();
    }

    /**
     * An empty photoList gives zero rows; otherwise albumIndex must be a valid index into it or
     * the list throws IndexOutOfBoundsException.
     */
    public int getItemCount() {
        if (AppData.photoList.size() <= 0) {
            return 0;
        }
        return AppData.photoList.get(this.albumIndex).mediaItems.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindPhotoRow(position, photoHolder);
        } else if (getItemViewType(position) == 2) {
            bindEmptyRow(photoHolder);
        }
    }

    private void bindPhotoRow(int position, PhotoViewHolder photoHolder) {
        // Same caching and RGB_565 options as the album list, without rounding, and with EXIF data
        // applied to the image.
        this.imageLoader.displayImage(AppData.photoList.get(this.albumIndex).mediaItems.get(position).imageUri.toString(), photoHolder.photo, new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        // The holder itself is the tag, so onClick can find the row's position and change its icon
        // and overlay directly.
        photoHolder.selectionArea.setTag(photoHolder);
        // Runs before highestPosition is raised, so the check inside sees the highest position
        // from earlier binds.
        animateEntrance(photoHolder);
        if (this.highestPosition < position) {
            this.highestPosition = position;
        }
        // An order of 0 or more means selected: show the tick and dark overlay; otherwise both are
        // cleared, since a recycled holder may still show an earlier photo's selection.
        if (AppData.photoList.get(this.albumIndex).mediaItems.get(position).selectionOrder >= 0) {
            photoHolder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
            photoHolder.selectionArea.setBackgroundColor(Color.parseColor("#66000000"));
            return;
        }
        photoHolder.selectionIcon.setImageBitmap(null);
        photoHolder.selectionArea.setBackgroundColor(Color.TRANSPARENT);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(this.context).inflate(R.layout.row_photo_list, parent, false);
                PhotoViewHolder photoHolder = new PhotoViewHolder(v1);
                photoHolder.cellLayout = (FrameLayout) v1.findViewById(R.id.flGridCell);
                photoHolder.photo = (ImageView) v1.findViewById(R.id.ivPhoto);
                // One params object serves the photo and the overlay so both are a third of the
                // screen width tall, e.g. 360 px on a 1080 px wide screen.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppData.getScreenWidth() / 3);
                photoHolder.photo.setLayoutParams(params);
                photoHolder.selectionArea = (ImageView) v1.findViewById(R.id.ivSelection);
                photoHolder.selectionArea.setOnClickListener(this);
                photoHolder.selectionArea.setLayoutParams(params);
                photoHolder.selectionIcon = (ImageView) v1.findViewById(R.id.ivSelectionIcon);
                return photoHolder;
            default:
                return null;
        }
    }

    public int getItemViewType(int position) {
        return 1;
    }

    private void bindEmptyRow(PhotoViewHolder holder) {
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ivSelection) {
            PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
            // A negative selection order marks an unselected photo
            if (AppData.photoList.get(this.albumIndex).mediaItems.get(holder.getPosition()).selectionOrder >= 0) {
                // Deselecting sets the order to -1 and lowers both counts; the PreferenceManager
                // counter is not rewound, so order values can have gaps.
                AppData.photoList.get(this.albumIndex).mediaItems.get(holder.getPosition()).selectionOrder = -1;
                selectedCount--;
                holder.selectionIcon.setImageBitmap(null);
                holder.selectionArea.setBackgroundColor(Color.TRANSPARENT);
                AppData.selectedPhotoCount--;
                DisplayAlbumActivity.updateTitle();
                return;
            }
            // Takes the current counter value and stores the next one back: with the counter at 5,
            // this photo gets 5 and the counter becomes 6.
            int count = PreferenceManager.getCounter();
            AppData.photoList.get(this.albumIndex).mediaItems.get(holder.getPosition()).selectionOrder = count;
            PreferenceManager.setCounter(count + 1);
            selectedCount++;
            holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.selectionArea.setBackgroundColor(Color.parseColor("#66000000"));
            AppData.selectedPhotoCount++;
            DisplayAlbumActivity.updateTitle();
        }
    }

    /**
     * With 10 photos, once position 9 has been bound, highestPosition is 9; the next bind sees 9
     * == 9, turns suppression on and still animates its own cell, and every bind after that skips
     * the animation.
     */
    private void animateEntrance(PhotoViewHolder photoHolder) {
        if (!this.animationsSuppressed) {
            if (this.highestPosition == this.totalCount - 1) {
                setAnimationsSuppressed(true);
            }
            photoHolder.cellLayout.setScaleY(0.0f);
            photoHolder.cellLayout.setScaleX(0.0f);
            // Each cell starts at zero scale and grows to full size over 200 ms, after a 500 ms
            // delay.
            photoHolder.cellLayout.animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).setInterpolator(interpolator).setStartDelay(500).start();
        }
    }

    /**
     * Once set to true, no cell animates; nothing in this class sets it back to false.
     */
    public void setAnimationsSuppressed(boolean animationsSuppressed) {
        this.animationsSuppressed = animationsSuppressed;
    }
}
