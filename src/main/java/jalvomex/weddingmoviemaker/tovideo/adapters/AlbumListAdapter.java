/*
 * Shows photo albums in a RecyclerView, each row with a rounded thumbnail, the album name and a
 * badge with how many of its photos are selected. The constructor copies the given albums into its
 * own list and refills the shared AppData.pageOffsets list. Binding reads that album list and,
 * when an album has no count of its own, the shared AppData.photoList. A tap passes the row's
 * position back to the hosting AlbumListActivity, so the context given to the constructor has to
 * be that activity or the cast in onClick throws ClassCastException.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.AlbumListActivity;
import jalvomex.weddingmoviemaker.tovideo.model.AlbumItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Own copy of the albums, filled once in the constructor; its indexes are the adapter
     * positions used by setSelectionCount and stored as click tags.
     */
    ArrayList<AlbumItem> albumItems = new ArrayList();
    private Context context;
    ImageLoader imageLoader;

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        FrameLayout countBadge;
        ImageView photo;
        LinearLayout cellLayout;
        LinearLayout parentLayout;
        CustomTextView countText;
        CustomTextView nameText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AlbumListAdapter(Context context, ImageLoader imageLoader, ArrayList<AlbumItem> items) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumItems.addAll(items);
        AppData.pageOffsets.clear();
        // Shared positions 1, 11, 21, ... up to the album count
        int i = 1;
        // The value is added before the size check, so the first value past the count is kept too:
        // with 25 albums the list becomes 1, 11, 21, 31 and the loop then stops; with 0 or 1 album
        // the loop body never runs and the list stays empty.
        for (int index = 1; index < this.albumItems.size(); index++) {
            AppData.pageOffsets.add(Integer.valueOf(i));
            if (i > this.albumItems.size()) {
                break;
            }
            i = (i + 0) + 10;
        }
    }

    /**
     * Stores a count on the album itself and redraws every row; a position outside the list throws
     * IndexOutOfBoundsException. A count above zero makes binding show it directly instead of
     * searching AppData.photoList.
     */
    public void setSelectionCount(int position, int count) {
        ((AlbumItem) this.albumItems.get(position)).selectedCount = count;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.albumItems.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindAlbumRow(position, albumHolder);
        } else if (getItemViewType(position) == 2) {
            bindEmptyRow(albumHolder);
        }
    }

    private void bindAlbumRow(int position, AlbumViewHolder albumHolder) {
        // Loads through the shared ImageLoader with a placeholder while loading, memory and disk
        // caching and RGB_565 bitmaps at 2 bytes per pixel; 1000 is passed to
        // RoundedBitmapDisplayer as the corner radius in pixels.
        this.imageLoader.displayImage(((AlbumItem) this.albumItems.get(position)).imageUri.toString(), albumHolder.photo, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(1000)).showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        albumHolder.nameText.setText(((AlbumItem) this.albumItems.get(position)).bucketName);
        // onClick reads this tag back to know which album was tapped.
        albumHolder.cellLayout.setTag(Integer.valueOf(position));
        // Even and odd positions get different backgrounds, giving striped rows.
        if (position % 2 == 0) {
            albumHolder.parentLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            albumHolder.parentLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        AppData.getScreenWidth();
        // A positive count set through setSelectionCount takes priority; otherwise the badge is
        // cleared first and then filled from AppData.photoList.
        if (((AlbumItem) this.albumItems.get(position)).selectedCount > 0) {
            if (((AlbumItem) this.albumItems.get(position)).selectedCount == 0) {
                albumHolder.countText.setText("");
                albumHolder.countBadge.setBackgroundColor(Color.TRANSPARENT);
            } else {
                albumHolder.countText.setText("" + ((AlbumItem) this.albumItems.get(position)).selectedCount);
                albumHolder.countBadge.setBackgroundResource(R.drawable.album_select_countbg);
            }
        } else {
            int j = AppData.photoList.size();
            albumHolder.countText.setText("");
            albumHolder.countBadge.setBackgroundColor(Color.TRANSPARENT);
            // Every photoList entry with a matching bucketId is checked, so if several match, the
            // last one decides the badge; with no match the badge stays cleared, and a match with
            // a count of 0 also clears it.
            if (j > 0) {
                for (int k = 0; k < j; k++) {
                    if (AppData.photoList.get(k).bucketId.equals(((AlbumItem) this.albumItems.get(position)).bucketId)) {
                        if (AppData.photoList.get(k).selectedCount == 0) {
                            albumHolder.countText.setText("");
                            albumHolder.countBadge.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            albumHolder.countText.setText(AppData.photoList.get(k).selectedCount + "");
                            albumHolder.countBadge.setBackgroundResource(R.drawable.album_select_countbg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Child views are found once and cached on the holder, and the click listener is attached once
     * per created row rather than on every bind. Only view type 1 builds a holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(this.context).inflate(R.layout.row_album_list, parent, false);
                AlbumViewHolder albumHolder = new AlbumViewHolder(v1);
                albumHolder.parentLayout = (LinearLayout) v1.findViewById(R.id.llGridParentCell);
                albumHolder.cellLayout = (LinearLayout) v1.findViewById(R.id.llGridCell);
                albumHolder.cellLayout.setOnClickListener(this);
                albumHolder.photo = (ImageView) v1.findViewById(R.id.ivAlbumPhoto);
                albumHolder.nameText = (CustomTextView) v1.findViewById(R.id.tvAlbumName);
                albumHolder.countBadge = (FrameLayout) v1.findViewById(R.id.flCount);
                albumHolder.countText = (CustomTextView) v1.findViewById(R.id.tvCount);
                return albumHolder;
            default:
                return null;
        }
    }

    public int getItemViewType(int position) {
        return 1;
    }

    private void bindEmptyRow(AlbumViewHolder holder) {
    }

    /**
     * The tag is the Integer set at bind time, turned back into an int through its string form.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.llGridCell) {
            ((AlbumListActivity) this.context).openAlbum(Integer.parseInt(String.valueOf(v.getTag())));
        }
    }
}
