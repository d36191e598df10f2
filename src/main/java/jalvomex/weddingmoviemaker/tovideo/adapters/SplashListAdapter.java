/*
 * Supplies rows of a logo and a title to an AdapterView from three parallel lists given to the
 * constructor. The row count comes from items, and titles and imageUrls are read at the same
 * position, so each needs at least as many entries as items. Rows are recycled through a holder in
 * the view's tag, and each logo is center-cropped by Glide and cross-faded in over a placeholder.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;

public class SplashListAdapter extends BaseAdapter {
    int screenWidth;
    private LayoutInflater inflater = null;
    private Activity activity;
    ArrayList<String> imageUrls = new ArrayList();
    ArrayList<String> titles = new ArrayList();
    ArrayList<String> items = new ArrayList();
    SparseBooleanArray selectedItems;

    static class SplashViewHolder {
        ImageView logoView;
        TextView nameView;

        SplashViewHolder() {
        }
    }

    public SplashListAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) {
        this.activity = activity;
        // The lists are kept by reference, not copied, so the caller's later changes show up on
        // the next redraw.
        this.items = items;
        this.titles = titles;
        this.imageUrls = imageUrls;
        inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        this.selectedItems = new SparseBooleanArray(items.size());
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the position, boxed, instead of a list entry; getItemId returns the same number as a
     * long.
     */
    public Object getItem(int arg0) {
        return Integer.valueOf(arg0);
    }

    public long getItemId(int arg0) {
        return (long) arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // screenWidth is refreshed from the display metrics on every call.
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        SplashViewHolder holder;
        // Without a view to reuse, a row is inflated and its child views are cached in a new
        // holder; otherwise the cached holder is taken from the tag.
        if (convertView == null) {
            rowView = LayoutInflater.from(this.activity).inflate(R.layout.list_splash, parent, false);
            holder = new SplashViewHolder();
            holder.logoView = (ImageView) rowView.findViewById(R.id.imglogo);
            holder.nameView = (TextView) rowView.findViewById(R.id.txtname);
            rowView.setTag(holder);
        } else {
            holder = (SplashViewHolder) convertView.getTag();
        }
        holder.nameView.setText((CharSequence) this.titles.get(position));
        // Glide scales the image to fill the view and crops the overflow, showing the placeholder
        // until the cross-fade to the loaded image.
        Glide.with(this.activity).load(this.imageUrls.get(position)).centerCrop().placeholder(R.drawable.logo_d).crossFade().into(holder.logoView);
        System.gc();
        return rowView;
    }
}
