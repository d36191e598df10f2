/*
 * Lists the theme thumbnails stored in the Themes folder of the app folder on external storage as
 * a single horizontal row of cards, and lets the user select or download a theme. createView sets
 * the file prefix to "n", resolves folderPath and configures imageLoader before loadThemes scans
 * the folder and builds the themes list and ThemeAdapter. Tapping a ready card stores its
 * full-image path in AppData.themeOverlayPath and refreshes the hosting JalvoMexActivity. Tapping
 * one that needs downloading runs ThemeDownloadTask for the thumbnail, then the full image.
 * themePrefix, folderPath, themes and adapter are static, so all panels share them.
 */
package jalvomex.weddingmoviemaker.images.editpack.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.veltefen.maker.JalvoMexActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jalvomex.StringCipher;
import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.model.ThemeCard;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class ThemePanel {
    /**
     * Prefix of every theme file name, used as "<prefix>_thumb_<name>.png" for thumbnails and
     * "<prefix>_<name>.png" for full images; empty until createView sets it to "n".
     */
    static String themePrefix = "";
    /**
     * Null until createView runs; loadThemes and downloadTheme rebuild it when it is still unset,
     * and download tasks write under its Themes folder.
     */
    private static String folderPath = null;
    /**
     * Static and shared by every panel; loadThemes replaces it, and a finished download updates
     * the entries whose name matches.
     */
    public static ArrayList<ThemeCard> themes;
    /**
     * Static so each ThemeDownloadTask can push refreshed items to the most recently built
     * adapter.
     */
    public static ThemeAdapter adapter;
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    int themeCount = 0;
    /**
     * Pass counter for the chained download tasks: 0 fetches the thumbnail, 1 the full image.
     * Because it is one field on the panel, one download sequence can run at a time.
     */
    int downloadIndex = 0;
    ArrayList<String> thumbNames;
    /**
     * Starts with the "Select Theme" entry, then holds each distinct category in the order the
     * folder listing returns them.
     */
    ArrayList<String> categories;
    Activity activity;

    public ThemePanel(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View view = inflater.inflate(R.layout.view_preview_theme, null);
        PreferenceManager.getImageMode();
        themePrefix = "n";
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name);
        Log.i("==>", "1-- " + folderPath);
        if (context == null)
            Log.d("context", "mNull");
        // initImageLoader must run before loadThemes, since the adapter built there is handed
        // imageLoader and uses it for every bound card.
        initImageLoader();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setupLayoutManager();
        loadThemes();
        return view;
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400))
                        .build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void setupLayoutManager() {
        // One span with horizontal orientation, not reversed, gives a single row of cards that
        // scrolls sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
    }

    private void loadThemes() {
        // Each call rebuilds the name, category and theme lists from scratch, so calling
        // createView again does not duplicate entries.
        thumbNames = new ArrayList<>();
        categories = new ArrayList<>();
        categories.add("Select Theme");
        themes = new ArrayList<>();
        if (folderPath == null || folderPath.equals(""))
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name);
        String themePath = folderPath + "/Themes";
        File themesFile = new File(themePath);
        int value = 0;
        AppData.indexes.clear();
        // Fills the index list with 0, 10, 20 ... up to 60
        for (int i = 0; i < 40; i++) {
            AppData.indexes.add(value);
            // The break runs right after 60 is added, so only seven values go in and the loop
            // never reaches its limit of 40.
            if (value <= 50) {
                value += 10;
            } else break;
        }
        if (themesFile.exists()) {
            String[] files = themesFile.list();
            if (files.length > 0) {
                for (String filePath : files) {
                    File file = new File(filePath);
                    String fileName = file.getName();
                    if (fileName.equals(".nomedia")) continue;
                    // Only thumbnails count as themes; full images named "n_<name>.png" share the
                    // folder but are skipped here.
                    if (fileName.startsWith(themePrefix + "_thumb")) {
                        thumbNames.add(fileName.replace(".png", ""));
                        ThemeCard themeItem = new ThemeCard();
                        String themeName = fileName.replace(themePrefix + "_thumb_", "");
                        // The category is the text before the first underscore of what remains:
                        // "n_thumb_love_red.png" leaves "love_red.png" and the category "love".
                        // Each thumbnail name is therefore expected to contain an underscore after
                        // the prefix part.
                        String category = themeName.substring(0, themeName.indexOf("_"));
                        if (!categories.contains(category)) {
                            categories.add(category);
                        }
                        // Only the first letter is capitalised and ".png" stays, giving
                        // "Love_red.png"; ThemeAdapter strips ".png" and "thumb_" again when it
                        // matches the selection.
                        themeName = themeName.substring(0, 1).toUpperCase() + themeName.substring(1);
                        themeItem.name = themeName;
                        themeItem.thumbUri = "file://" + themePath + "/" + fileName;
                        themeItem.needsDownload = false;
                        themes.add(themeItem);
                        themeCount++;
                    }
                }
            }
        }
        // The adapter copies the list, so it shares the ThemeCard objects but does not see later
        // additions to or removals from themes.
        adapter = new ThemeAdapter(context, themes, imageLoader);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Without a network only a toast is shown. Otherwise the pass counter is reset, the Themes
     * folder is created if needed, and the first, thumbnail pass starts; position indexes the list
     * passed in here.
     */
    public void downloadTheme(String themeName, int position, ArrayList<ThemeCard> themes) {
        if (!AppData.isNetworkAvailable(context)) {
            Toast.makeText(context, "Contect Internet for more Themes", Toast.LENGTH_SHORT).show();
        } else {
            downloadIndex = 0;
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name);
            File themesFolder = new File(folderPath + "/Themes");
            if (!themesFolder.exists()) {
                themesFolder.mkdirs();
            }
            ThemeDownloadTask downloadTask = new ThemeDownloadTask(themeName, position, themes);
            downloadTask.execute();
        }
    }

    /**
     * One pass of a theme download, run off the UI thread behind a blocking progress dialog;
     * onPostExecute chains the second pass and then marks the theme as downloaded.
     */
    class ThemeDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        String themeName;
        /**
         * A private copy of the list the task was given, so position refers to the order at the
         * time the download began.
         */
        ArrayList<ThemeCard> items = new ArrayList<>();
        ProgressDialog progressDialog = null;
        int position;

        protected Boolean doInBackground(Void... params) {
            String urlString = "";
            String outputPath = "";
            // The first pass fetches the thumbnail, the second one the full theme image
            switch (downloadIndex) {
                case 0:
                    // The base address comes from StringCipher.decrypt, and the appended file name
                    // is the same one written under the Themes folder.
                    urlString = StringCipher.decrypt("B70912ACFC73EF255FEB6A2F31807360B21BC2E989782EE6C3D6CB545A76007B65657C928A3075046C190E17E259086C")
                            + themePrefix + "_thumb_" + themeName + ".png";
                    outputPath = folderPath + "/Themes/" + themePrefix + "_thumb_" + themeName + ".png";
                    break;
                case 1:
                    urlString = StringCipher.decrypt("B70912ACFC73EF255FEB6A2F31807360B21BC2E989782EE6C3D6CB545A76007B65657C928A3075046C190E17E259086C")
                            + themePrefix + "_" + themeName + ".png";
                    outputPath = folderPath + "/Themes/" + themePrefix + "_" + themeName + ".png";
                    break;
            }
            InputStream in = null;
            OutputStream output = null;
            try {
                URL downloadUrl = new URL(urlString);
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();
                int contentLength = connection.getContentLength();
                // The length comes from the first connection, while the bytes are read through
                // openStream, a separate request for the same URL.
                in = new BufferedInputStream(downloadUrl.openStream());
                output = new FileOutputStream(outputPath);
                byte[] data = new byte[1024];
                long total = 0L;
                while (true) {
                    int count = in.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += (long) count;
                    // Progress is a percentage of the reported length: 51200 of 204800 bytes gives
                    // 25.
                    int progress = (int) ((total * 100L) / ((long) contentLength));
                    Integer[] values = new Integer[1];
                    values[0] = progress;
                    // publishProgress hands the value to onProgressUpdate on the UI thread, which
                    // moves the dialog's bar.
                    publishProgress(values);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                in.close();
            } catch (Exception e) {
                // Any exception, from a malformed address to a write error, ends the pass with
                // FALSE, which onPostExecute reports with a toast. A file cut off partway is not
                // kept, or loadThemes would list it as downloaded.
                if (output != null)
                    new File(outputPath).delete();
                return Boolean.FALSE;
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (output != null)
                        output.close();
                } catch (Exception e) {
                }
            }
            return Boolean.TRUE;
        }

        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null)
                progressDialog.setProgress(values[0]);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // After a successful first pass, downloadIndex becomes 1 and a new task fetches
                // the full image for the same name and position; an AsyncTask can be executed only
                // once, hence the new instance.
                if (downloadIndex < 1) {
                    downloadIndex++;
                    ThemeDownloadTask downloadTask = new ThemeDownloadTask(themeName, position, items);
                    downloadTask.execute();
                } else {
                    downloadIndex = 0;
                    // The thumbnail URI, not the full image, becomes thumbUri, just as loadThemes
                    // sets it for local files.
                    String downloadedUri = Uri.parse("file://" + folderPath + "/Themes/" + themePrefix + "_thumb_" + themeName + ".png").toString();
                    items.get(position).needsDownload = false;
                    items.get(position).thumbUri = downloadedUri;
                    int count = themes.size();
                    // Entries in the static themes list are matched by display name, so an adapter
                    // later built from themes also shows the theme as downloaded.
                    for (int i = 0; i < count; i++) {
                        if (items.get(position).name.equals(themes.get(i).name)) {
                            themes.get(i).needsDownload = false;
                            themes.get(i).thumbUri = downloadedUri;
                        }
                    }
                    if (adapter != null) {
                        // setItems copies items into the adapter and redraws every card, which
                        // hides the download button for this theme.
                        adapter.setItems(items);
                    }
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }

        public ThemeDownloadTask(String str, int pos, ArrayList<ThemeCard> themesList) {
            // Lowercased here as well, so the name reaches the URL and the file paths in lowercase
            // whatever the caller passes.
            themeName = str.toLowerCase();
            position = pos;
            items.addAll(themesList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh non-cancellable dialog is shown for each pass, so the bar runs from 0 to 100
            // once for the thumbnail and once for the full image.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Themes..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Stores the full theme image path in AppData.themeOverlayPath, marks the activity result OK
     * and refreshes the pager; the activity is not finished here.
     */
    public void selectTheme(String themePath) {
        AppData.themeOverlayPath = themePath;
        ((JalvoMexActivity) context).setResult(Activity.RESULT_OK);
        ((JalvoMexActivity) context).refreshPager();

    }

    /**
     * getItemViewType always returns 1, so every row is inflated and bound as a theme card. Clicks
     * on the thumbnail and card frame come back to onClick, which finds the holder through the
     * view tag.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private final Context context;
        ImageLoader imageLoader;
        ArrayList<ThemeCard> items = new ArrayList();
        /**
         * backgroundPath is the same working image the filter previews use; selectedName is the
         * theme name recovered from AppData.themeOverlayPath, or empty when none is found.
         */
        String backgroundPath, selectedName = "";

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemePanel.ThemeAdapter.ThemeViewHolder themeViewHolder = (ThemePanel.ThemeAdapter.ThemeViewHolder) holder;
            if (getItemViewType(position) == 1) {
                bindThemeItem(position, themeViewHolder);
                return;
            } else if (getItemViewType(position) == 2) {
                bindPlaceholder(themeViewHolder);
            }
        }

        private void bindThemeItem(int position, ThemePanel.ThemeAdapter.ThemeViewHolder themeViewHolder) {
            DisplayImageOptions options = (new DisplayImageOptions.Builder()).showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            // Each card passes two images to imageLoader: its theme thumbnail for thumbImage and
            // the shared working image for backImage.
            imageLoader.displayImage(items.get(position).thumbUri.toString(), themeViewHolder.thumbImage, options);
            imageLoader.displayImage("file://" + backgroundPath, themeViewHolder.backImage, options);
            themeViewHolder.downloadLayout.setVisibility(View.VISIBLE);
            // The download overlay is visible only for entries that still need downloading;
            // INVISIBLE rather than GONE keeps its space in the layout.
            if ((items.get(position)).needsDownload) {
                themeViewHolder.downloadButton.setImageResource(R.drawable.ic_file_download);
            } else {
                themeViewHolder.downloadLayout.setVisibility(View.INVISIBLE);
            }
            String themeName = (items.get(position)).name.replace(".png", "").replace("thumb_", "");
            // Compares names case-insensitively: the display name "Love_red.png" reduces to
            // "Love_red", which matches the selectedName "love_red" taken from "n_love_red.png".
            if (selectedName.equalsIgnoreCase(themeName)) {
                themeViewHolder.selectionIcon.setVisibility(View.VISIBLE);
            } else {
                themeViewHolder.selectionIcon.setVisibility(View.GONE);
            }
            themeViewHolder.cardContent.setVisibility(View.VISIBLE);
            themeViewHolder.addViewLayout.setVisibility(View.GONE);
            // Each clickable view carries its holder as a tag; onClick depends on that tag to find
            // the position.
            themeViewHolder.thumbImage.setTag(themeViewHolder);
            themeViewHolder.downloadButton.setTag(themeViewHolder);
            themeViewHolder.thumbImage.setTag(themeViewHolder);
            themeViewHolder.selectionIcon.setTag(themeViewHolder);
            themeViewHolder.cardFrame.setTag(themeViewHolder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            int viewtype = viewType;
            if (viewtype != 1) {
                return viewHolder;
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.row_card_themelist, parent, false);
                viewHolder = new ThemePanel.ThemeAdapter.ThemeViewHolder(view);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).cardView = (CardView) view.findViewById(R.id.card_view);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).cardLayout = (LinearLayout) view.findViewById(R.id.llCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).selectionIcon = (ImageView) view.findViewById(R.id.ivSelection);
                // Makes the card's inner layout fill the whole card.
                CardView.LayoutParams layoutParams = new CardView.LayoutParams(CardView.LayoutParams.MATCH_PARENT, CardView.LayoutParams.MATCH_PARENT);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).cardLayout.setLayoutParams(layoutParams);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).addViewLayout = (LinearLayout) view.findViewById(R.id.ll_addview);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).cardContent = (LinearLayout) view.findViewById(R.id.llCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).backImage = (ImageView) view.findViewById(R.id.ivBCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).thumbImage = (ImageView) view.findViewById(R.id.ivCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).thumbImage.setOnClickListener(this);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).downloadLayout = (LinearLayout) view.findViewById(R.id.llBtnCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).downloadButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).cardFrame = (FrameLayout) view.findViewById(R.id.flCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).cardFrame.setOnClickListener(this);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).titleText = (CustomTextView) view.findViewById(R.id.tvCard);
                ((ThemePanel.ThemeAdapter.ThemeViewHolder) viewHolder).titleText.setOnClickListener(this);
                return viewHolder;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Replaces the list with a copy of the argument and redraws every row.
         */
        public void setItems(ArrayList<ThemeCard> Items) {
            items = new ArrayList<ThemeCard>();
            items.addAll(Items);
            notifyDataSetChanged();
        }

        public ThemeAdapter(Context context, ArrayList<ThemeCard> items, ImageLoader loader) {
            this.context = context;
            this.items.addAll(items);
            imageLoader = loader;
            // The current selection is restored only if the file named by
            // AppData.themeOverlayPath still exists; the leading "n_", ".png" and "thumb_" are
            // removed to get the bare theme name.
            if (AppData.themeOverlayPath != null) {
                File file = new File(AppData.themeOverlayPath.replace("file://", ""));
                if (file.exists())
                    selectedName = file.getName().replaceFirst("^n_", "").replace(".png", "").replace("thumb_", "");
            }
            // Built from the same app folder and working image path that FilterPanel reads.
            backgroundPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";
        }

        private void bindPlaceholder(ThemeViewHolder themeViewHolder) {
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            FrameLayout cardFrame;
            LinearLayout cardLayout;
            LinearLayout cardContent;
            LinearLayout addViewLayout;
            ImageView thumbImage, backImage;
            LinearLayout downloadLayout;
            ImageButton downloadButton;
            ImageView selectionIcon;
            CustomTextView titleText;

            public ThemeViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Only the thumbnail's id is handled. A theme that still needs downloading starts
         * downloadTheme, and one already ticked is deselected by clearing AppData.outputPath,
         * themeOverlayPath and selectedIndex. Any other theme becomes the selection.
         */
        @Override
        public void onClick(final View view) {
            final ThemePanel.ThemeAdapter.ThemeViewHolder holder = (ThemePanel.ThemeAdapter.ThemeViewHolder) view.getTag();
            switch (view.getId()) {
                case R.id.ivCard:
                    if (items.get(holder.getPosition()).needsDownload) {
                        // The display name loses any " Theme" text and is lowercased before it is
                        // passed on as the download name.
                        downloadTheme(items.get(holder.getPosition()).name.replace(" Theme", "").toLowerCase(), holder.getPosition(), items);
                    } else if (holder.selectionIcon.getVisibility() == View.VISIBLE) {
                        AppData.outputPath = null;
                        holder.selectionIcon.setVisibility(View.GONE);
                        AppData.themeOverlayPath = null;
                        AppData.selectedIndex = -1;
                        selectedName = "";
                        ((JalvoMexActivity) context).refreshPager();
                    } else {
                        AppData.outputPath = (String) holder.titleText.getText();
                        // Deleting "_thumb" turns the thumbnail URI into the full image URI:
                        // ".../Themes/n_thumb_love_red.png" becomes ".../Themes/n_love_red.png".
                        String path = items.get(holder.getPosition()).thumbUri.replace("_thumb", "");
                        selectTheme(path);
                        selectedName = items.get(holder.getPosition()).name.replace(".png", "").replace("thumb_", "");
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

}
