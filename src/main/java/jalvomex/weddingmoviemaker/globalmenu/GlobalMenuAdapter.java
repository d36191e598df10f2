/*
 * Shows a list of app entries, each a row with a title and a remotely loaded icon; tapping a row
 * opens that app's store page. Rows come from the items list given to the constructor. The
 * ArrayAdapter storage stays empty because super receives no objects, so getCount, getItem and
 * getMenuItem all read items instead. Rows are recycled through a ViewHolder kept in the view's
 * tag. ImageLoader fetches each icon from a URL built from a fixed prefix, the package name and
 * ".png".
 */
package jalvomex.weddingmoviemaker.globalmenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class GlobalMenuAdapter extends ArrayAdapter<Object> {

    private Context context;
    private List<AppItem> items;
    private LayoutInflater inflater;
    ImageLoader imageLoader;

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public int getCount() {
        // The count comes only from items, never from ArrayAdapter's own list.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AppItem getMenuItem(int position) {
        return items.get(position);
    }

    /**
     * getView reads title for the label, and packageName for both the icon URL and the store link.
     */
    public static class AppItem {
        public String title;
        public String packageName;
        public int iconRes;

        private AppItem() {
        }

        public AppItem(String title, String packageName, int iconRes) {
            this.title = title;
            this.packageName = packageName;
            this.iconRes = iconRes;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // cached holder instead.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_global_menu, parent, false);
            viewHolder.groupLayout = (LinearLayout) view.findViewById(R.id.llGroup);
            viewHolder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            viewHolder.label = (CustomTextView) view.findViewById(R.id.tvLabel);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The item is final so the click listener can capture it. The listener is reset on every
        // bind, so a recycled row always opens its current item.
        final AppItem item = getMenuItem(position);
        viewHolder.label.setText(item.title);
        // Icon URL is the decoded prefix followed by the package name
        imageLoader.displayImage(jalvomex.StringCipher.decrypt("B70912ACFC73EF255FEB6A2F31807360B21BC2E989782EE6C3D6CB545A76007B1FB10A3E9CFDAFE961BE1E86FA70DA4FEAE8A515268E0A2513E56DD8D255B36E") + item.packageName + ".png", viewHolder.icon);
        viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + item.packageName));

                new MarketLaunchTask(item.packageName).execute();
                context.startActivity(intent);
            }
        });
        return view;
    }
    class MarketLaunchTask extends AsyncTask<Void, Void, String> {
        final StrictMode.ThreadPolicy strictPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        String packageName;

        public MarketLaunchTask(String p) {
            packageName = p;
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {

        LinearLayout groupLayout;
        ImageView icon;
        CustomTextView label;
    }

    protected  GlobalMenuAdapter(Context context, List<AppItem> items, ImageLoader imageLoader) {
        // The resource id 0 is never used for inflation, because getView inflates item_global_menu
        // itself.
        super(context, 0);
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }
}
