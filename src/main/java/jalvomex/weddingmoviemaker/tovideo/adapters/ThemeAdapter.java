/*
 * Shows theme cards, each with a square image loaded from a decrypted prefix plus the theme name
 * plus .png, and a button reading INSTALLED or DOWNLOAD. A download tap sends the theme name and
 * position to the hosting GiftThemeListActivity's reloadThemes, so context must be that activity.
 * Cards whose item has hideWhenOnline set are hidden while a network is available. replaceThemes
 * swaps in a fresh list and rebinds everything.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jalvomex.StringCipher;
import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.GiftThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.model.ThemeItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	String lastName = null;
	String emptyText = "";
	int position = 0;
	/**
	 * Holds the adapter's own copy of the themes passed in, so outside changes show only after
	 * replaceThemes.
	 */
	ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();

	private final Context context;

	ImageLoader imageLoader;

	public ThemeAdapter(Context context, ArrayList<ThemeItem> themes, ImageLoader imageLoader) {
	this.context = context;
	this.themes.addAll(themes);
	this.imageLoader = imageLoader;
	}

	public void replaceThemes(ArrayList<ThemeItem> themes) {
	// A new list object replaces the old one rather than clearing it, so any earlier reference to
	// the old list keeps its contents.
	this.themes = new ArrayList<ThemeItem>();
	this.themes.addAll(themes);
	notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
	return themes.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	final int viewType = getItemViewType(position);
	final ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
	// getItemViewType always returns 1, so every row goes through bindTheme.
	if (viewType == 1) {
	bindTheme(position, themeViewHolder);
	}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	// Only viewType 1 creates a holder; any other type falls through and returns null.
	RecyclerView.ViewHolder holder = null;
	switch (viewType) {
	case 0:
	break;

	case 1:
	// Card Theme
	LayoutInflater mInflater = LayoutInflater.from(context);

	View v = mInflater.inflate(R.layout.row_card_themegift, parent, false);
	holder = new ThemeViewHolder(v);
	(((ThemeViewHolder) holder)).titleView = (CustomTextView) v.findViewById(R.id.tvCardTitle);
	(((ThemeViewHolder) holder)).downloadButton = (CustomTextView) v.findViewById(R.id.tvCardDownload);
	(((ThemeViewHolder) holder)).downloadButton.setOnClickListener(this);
	// A square 4 dp narrower than the screen, e.g. if dpToPx(4) returns 12 on a 1080 px screen,
	// the layout is 1068 by 1068 px.
	int imgWidth = AppData.getScreenWidth() - AppData.dpToPx(4);
	final FrameLayout.LayoutParams paramsView = new FrameLayout.LayoutParams(imgWidth, imgWidth);
	paramsView.gravity = Gravity.CENTER;
	((ThemeViewHolder) holder).cardImage = (ImageView) v.findViewById(R.id.ivCard);
	((ThemeViewHolder) holder).addViewLayout = (LinearLayout) v.findViewById(R.id.ll_addview);
	((ThemeViewHolder) holder).addViewLayout.setLayoutParams(paramsView);

	(((ThemeViewHolder) holder)).cardLayout = (LinearLayout) v.findViewById(R.id.ll_card);

	// The card image is a square 16 dp narrower than the screen, so it fits inside the wider
	// square above.
	int width = (int) (AppData.getScreenWidth() - AppData.dpToPx(16));
	LinearLayout.LayoutParams paramsThumb = new LinearLayout.LayoutParams(width, width);
	((ThemeViewHolder) holder).cardImage.setLayoutParams(paramsThumb);
	((ThemeViewHolder) holder).cardImage.setOnClickListener(this);
	return holder;
	}

	return holder;
	}

	@Override
	public int getItemViewType(int position) {
	return 1;

	}

	private void bindTheme(final int position, final ThemeViewHolder holder) {
	String url = themes.get(position).name;
		// For a theme named rose_gold the address ends in rose_gold.png after the decrypted
		// prefix.
		imageLoader.displayImage(StringCipher.decrypt("B70912ACFC73EF255FEB6A2F31807360B21BC2E989782EE6C3D6CB545A76007B65657C928A3075046C190E17E259086C") + url + ".png", holder.cardImage,
	new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());

	// status 99 marks an installed theme
	if (themes.get(position).status == 99) {
	// Disabling and removing clickability means tapping an installed theme never reaches onClick.
	holder.downloadButton.setText("INSTALLED");
	holder.downloadButton.setEnabled(false);
	holder.downloadButton.setClickable(false);
	} else {
	holder.downloadButton.setText("DOWNLOAD");
	holder.downloadButton.setEnabled(true);
	holder.downloadButton.setClickable(true);
	}
	// Both visibilities are reset on every bind, so a recycled holder that was hidden for another
	// row shows again.
	holder.cardLayout.setVisibility(View.VISIBLE);
	holder.addViewLayout.setVisibility(View.GONE);

	String name = url.replace("n_thumb_", "");

	name = name.replace("_", " ");
	holder.titleView.setText(name);
	// The card is hidden only when both conditions hold, so offline every card stays visible.
	if (AppData.isNetworkAvailable(context) && themes.get(position).hideWhenOnline)
	{
	holder.cardLayout.setVisibility(View.GONE);
	holder.addViewLayout.setVisibility(View.GONE);
	}

	// The position tag lets onClick pass the right theme name and index to reloadThemes.
	holder.downloadButton.setTag(position);

	}

	/**
	* The default ViewHolder
	*/
	public static class ThemeViewHolder extends RecyclerView.ViewHolder {

	ImageView cardImage;
	LinearLayout addViewLayout, cardLayout;
	CustomTextView titleView;
	CustomTextView downloadButton;

	public ThemeViewHolder(View view) {
	super(view);
	}
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tvCardDownload: {
	// Only the download button reaches this case; its tag was set to the position in bindTheme.
	int tag = Integer.parseInt(String.valueOf(v.getTag()));

	((GiftThemeListActivity) context).reloadThemes(themes.get(tag).name, tag);

	break;
	}
	}
	}

}
