/*
 * Lists AppItem entries as rows with an icon and a title, with content supplied through
 * replaceItems. Each icon address is a decrypted prefix followed by the item's package name and
 * .png. A row tap builds a VIEW intent for the market details page of that package, starts
 * ThreadPolicyTask, then starts the activity. getItemViewType always returns 1, so one row layout
 * and one bind path are used.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jalvomex.StringCipher;
import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.globalmenu.GlobalMenuAdapter.AppItem;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class GlobalMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	String defaultText = "";
	/**
	 * Final, so replaceItems clears and refills this same list instead of swapping it.
	 */
	private final List<AppItem> items = new ArrayList<AppItem>();
	private final Context context;
	ImageLoader imageLoader;

	public GlobalMenuAdapter(Context context, ImageLoader imageLoader) {
	this.context = context;
	this.imageLoader = imageLoader;

	}

	public void replaceItems(ArrayList<AppItem> items) {
	this.items.clear();
	this.items.addAll(items);
	notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
	return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	final int viewType = getItemViewType(position);
	// The cast always holds because the only type returned is 1, which builds a
	// GlobalMenuViewHolder.
	final GlobalMenuViewHolder globalMenuItemViewHolder = (GlobalMenuViewHolder) holder;
	if (viewType == 1) {
	bindMenuItem(position, globalMenuItemViewHolder);
	} else if (viewType == 2) {
	bindPlaceholder(globalMenuItemViewHolder);
	}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	// Only viewType 1 creates a holder; any other type returns null.
	GlobalMenuViewHolder holder = null;
	switch (viewType) {
	case 0:

	break;

	case 1:
	LayoutInflater mInflater = LayoutInflater.from(context);

	View v = mInflater.inflate(R.layout.item_global_menu, parent, false);
	holder = new GlobalMenuViewHolder(v);

	// menu Layout
	holder.groupLayout = (LinearLayout) v.findViewById(R.id.llGroup);
	holder.iconView = (ImageView) v.findViewById(R.id.ivIcon);
	holder.groupLayout.setOnClickListener(this);
	holder.labelView = (CustomTextView) v.findViewById(R.id.tvLabel);

	break;
	}

	return holder;
	}

	@Override
	public int getItemViewType(int position) {
	return 1;

	}

	private void bindMenuItem(int position, GlobalMenuViewHolder holder) {
			// The address is the decrypted prefix plus packageName plus .png, e.g. a package
			// com.example.app ends the address with com.example.app.png.
			imageLoader.displayImage(StringCipher.decrypt("B70912ACFC73EF255FEB6A2F31807360B21BC2E989782EE6C3D6CB545A76007B1FB10A3E9CFDAFE961BE1E86FA70DA4FEAE8A515268E0A2513E56DD8D255B36E") + items.get(position).packageName + ".png", holder.iconView,
	new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
	holder.labelView.setText(items.get(position).title);
	// The position tag lets onClick find the package for the tapped row.
	holder.groupLayout.setTag(position);
	}

	private void bindPlaceholder(GlobalMenuViewHolder holder) {

	}

	/**
	* The default ViewHolder
	*/
	public static class GlobalMenuViewHolder extends RecyclerView.ViewHolder {
	LinearLayout groupLayout;
	ImageView iconView;
	CustomTextView labelView;

	public GlobalMenuViewHolder(View view) {
	super(view);
	}
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.llGroup:
	int tag = Integer.parseInt(String.valueOf(v.getTag()));
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setData(Uri.parse("market://details?id=" + items.get(tag).packageName));
	// The task is started before startActivity, and its background work runs on a separate worker
	// thread.
	new ThreadPolicyTask(items.get(tag).packageName).execute();
	context.startActivity(intent);
	break;
	}
	}

	/**
	* Relaxes the StrictMode thread policy on a background thread
	*/
	class ThreadPolicyTask extends AsyncTask<Void, Integer, String> {
	String url;

	public ThreadPolicyTask(String url) {
	this.url = url;
	}

	/**
	 * The policy permits every check; one is built for each task instance.
	 */
	final StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

	@Override
	protected String doInBackground(Void... vr) {
	StrictMode.setThreadPolicy(threadPolicy);
	// The returned value is null and nothing overrides onPostExecute to read it.
	return null;
	}
	}
}
