/*
 * Feeds a grid of sticker thumbnails from a list of StickerItem, one square cell per item, a third
 * of the screen width on each side. Recycled rows keep their views in a ViewHolder stored as the
 * row's tag, and Glide loads each item's drawable resource id into the cell. Items marked selected
 * show an extra overlay image. The list is kept by reference, so edits to it appear after
 * notifyDataSetChanged.
 */
package jalvomex.weddingmoviemaker.tovideo.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;

public class StickerAdapter extends BaseAdapter {
    Context context;
    ArrayList<StickerItem> items;
    private LayoutInflater inflater;
    private int screenWidth;

    public StickerAdapter(Context context,ArrayList<StickerItem> items) {
        this.context = context;
        this.items  = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list changes.
        return position;
    }

    public class ViewHolder {
        FrameLayout frameLayout;
        ImageView stickerImage;
        ImageView selectedImage;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        ViewHolder holder;
        // Read again on every call, so a size change reaches newly built cells.
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;

        if(convertView==null) {
          rootView=LayoutInflater.from(context).inflate(R.layout.sticker_grid_item, parent, false);
            holder=new ViewHolder();
            holder.frameLayout=(FrameLayout)rootView.findViewById(R.id.fl_Main);
            holder.stickerImage=(ImageView)rootView.findViewById(R.id.iv_Sticker);
            holder.selectedImage=(ImageView)rootView.findViewById(R.id.iv_Selected);
            // three square cells per screen width
            holder.frameLayout.setLayoutParams(new FrameLayout.LayoutParams(screenWidth/3,screenWidth/3));
            rootView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
            rootView=convertView;
        }

        int resId=items.get(position).getResId();
        // Boxed as Integer so Glide treats the value as a resource id.
        Glide.with(context).load(Integer.valueOf(resId)).into(holder.stickerImage);

        // Both branches set visibility, because a recycled row still shows the previous item's
        // overlay state.
        if(items.get(position).isSelected()) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectedImage.setVisibility(View.GONE);
        }
        System.gc();
        return rootView;
    }
}
