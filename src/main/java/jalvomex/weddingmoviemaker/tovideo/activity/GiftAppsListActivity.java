/*
 * Lists suggested apps that are not yet installed on the device, loading them in the background
 * when a network is available. LoadAppsTask records this app's package name, fetches
 * "package,title" entries through StrictModeHelper, keeps only those whose package lookup fails,
 * and hands them to the adapter on the UI thread. A progress dialog that cannot be cancelled
 * covers the fetch. Without a network only a toast is shown, and the list keeps whatever the
 * adapter starts with.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.globalmenu.GlobalMenuAdapter;
import jalvomex.weddingmoviemaker.tovideo.common.AppSettings;
import jalvomex.weddingmoviemaker.tovideo.common.StrictModeHelper;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class GiftAppsListActivity extends Activity {

    Context context;
    ProgressDialog progressDialog;
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    /**
     * Fully qualified because the imported GlobalMenuAdapter from the other package is used here
     * only for its AppItem type.
     */
    jalvomex.weddingmoviemaker.tovideo.adapters.GlobalMenuAdapter adapter;

    ImageButton nextButton;
    ImageButton backButton;
    CustomTextView titleView;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible on the UI thread.
     */
    ArrayList<GlobalMenuAdapter.AppItem> apps;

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
        setContentView(R.layout.activity_giftapps_list);

        context = this;
        // The loader must exist before initRecyclerView passes it to the adapter.
        initImageLoader();
        initToolbar();
        initRecyclerView();

        if (AppData.isNetworkAvailable(context)) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new LoadAppsTask().execute();

        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

    }

    private void initToolbar() {

        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("Apps Suggestion");

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setVisibility(View.GONE);

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // prepared before the user scrolls to them.
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new jalvomex.weddingmoviemaker.tovideo.adapters.GlobalMenuAdapter(context, imageLoader);
        recyclerView.setAdapter(adapter);
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            try {
                // Stored in AppSettings; a fixed fallback name is used if the lookup throws.
                AppSettings.packageName = context.getPackageName();
            } catch (Exception ex) {
                AppSettings.packageName = "com.veltefen.maker";
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppSettings.appList = new StrictModeHelper().fetchStrings();
            apps = new ArrayList<>();

            // A null result ends the task with false, so onPostExecute only dismisses the dialog.
            if (AppSettings.appList == null) {
                return false;
            }

            for (int i = 0; i < AppSettings.appList.length; i++) {

                // Each entry has the form "package,title": "a.b,Title" gives package "a.b" and
                // title "Title", and the entry's index i is kept with the item.
                String[] packageAndTitle = AppSettings.appList[i].split(",");

                // Only apps missing from the device are offered.
                if (!isPackageInstalled(packageAndTitle[0])) {
                    apps.add(new GlobalMenuAdapter.AppItem(packageAndTitle[1], packageAndTitle[0], i));
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The adapter's items are replaced only when the fetch succeeded and left at least one
            // app; otherwise the list stays unchanged.
            if (result && apps.size() > 0) {
                adapter.replaceItems(apps);
            }

        }

    }

    private boolean isPackageInstalled(String packageName) {

        boolean installed = false;

        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which leaves
            // installed false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (Exception ignored) {
        }

        return installed;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears cached bitmaps and stops loading but keeps the reference.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
    }

    private void initImageLoader() {
        // Caches images in memory and on disk, decodes them as RGB_565 at 2 bytes per pixel, and
        // fades each image in over 400 ms.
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

}
