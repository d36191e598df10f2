/*
 * Shows each draft folder named in the shared static DraftsFragment.folderNames as a centred card
 * with the folder's frame_00001.jpg from the app folder on external storage, its name and a delete
 * button. The item count is read straight from that shared list, so anything that changes it must
 * then notify this adapter. A thumbnail tap hands the folder name to the fragment's
 * startPreparing. A delete tap asks for confirmation, then calls deleteAlbum, drops the name from
 * the list and rebinds every row. Thumbnails scale in on bind until the animations lock themselves
 * near the end of the first pass.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.album.DraftsFragment;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class DraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder	 > implements View.OnClickListener {
	ImageLoader imageLoader;
	DraftsFragment draftManager;

	/**
	 * Taken once in the constructor, so folders added later do not move the point at which entry
	 * animations lock.
	 */
	int initialCount = 0;
	private static final Interpolator interpolator = new DecelerateInterpolator();
	/**
	 * Highest position bound so far; animateEntry compares it with initialCount - 1 to decide when
	 * to lock.
	 */
	private int lastAnimatedPosition = 0;
	private boolean animationsLocked = false;

	private Context context;

	public DraftListAdapter(Context context, ImageLoader imageLoader, DraftsFragment fragmentReference) {
	this.context = context;
	this.imageLoader = imageLoader;
	draftManager = fragmentReference;
	initialCount = getItemCount();
	}

	@Override
	public int getItemCount() {
	return DraftsFragment.folderNames.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	// The cast always holds because getItemViewType always returns 0 and onCreateViewHolder always
	// builds a DraftViewHolder.
	DraftViewHolder itemHolder = (DraftViewHolder) holder;
	bindCard(position, itemHolder);
	}

	private void bindCard(final int position, final DraftViewHolder holder) {

	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.color.trans)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.delayBeforeLoading(100)
	.displayer(new SimpleBitmapDisplayer()).build();
	// Any exception while building the path or making the call is swallowed, so the card still
	// gets its title, tags and animation below.
	holder.folder = DraftsFragment.folderNames.get(position);
	try {
	imageLoader.displayImage(("" + "file://" + Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name) + "/" + DraftsFragment.folderNames.get(position) + "/frame_00001.jpg").toString(), new NonViewAware(new ImageSize(AppData.dpToPx(320), AppData.dpToPx(280)),
	ViewScaleType.CROP), options, new ImageLoadingListener() {

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	// Only this callback does anything: it puts the delivered bitmap into the holder captured for
	// this bind, unless the holder has since been bound to another folder. The other three
	// callbacks are empty.
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	if (imageUri.endsWith("/" + holder.folder + "/frame_00001.jpg")) {
	holder.thumbnail.setImageBitmap(loadedImage);
	holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
	});
	} catch (Exception e) {

	}

	holder.titleView.setText(DraftsFragment.folderNames.get(position));
	// Both clickable views carry the adapter position, which onClick parses back to index
	// folderNames; every rebind refreshes these tags.
	holder.thumbnail.setTag(position);
	holder.deleteButton.setTag(position);

	// Animation runs before lastAnimatedPosition is updated, so the lock check inside animateEntry
	// sees the previous highest position.
	animateEntry(holder);
	// The value only grows, so scrolling back up never lowers it.
	if (lastAnimatedPosition < position)
	lastAnimatedPosition = position;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	RecyclerView.ViewHolder holder;
	// inflate cell layout
	LayoutInflater mInflater = LayoutInflater.from(context);
	View v = mInflater.inflate(R.layout.row_cardvideo_list, parent, false);

	holder = new DraftViewHolder(v);

	// card view layout parameters
	(((DraftListAdapter.DraftViewHolder) holder).cardView) = (CardView) v.findViewById(R.id.card_view);
	// Cards are a fixed 320 dp wide and centred with equal side margins, e.g. if dpToPx(320)
	// returns 960 on a 1080 px wide screen, each margin is (1080 - 960) / 2 = 60 px.
	final FrameLayout.LayoutParams paramsCardView = new FrameLayout.LayoutParams(AppData.dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
	int side_margins = (AppData.getScreenWidth() - AppData.dpToPx(320)) / 2;
	paramsCardView.gravity = Gravity.CENTER_VERTICAL;
	paramsCardView.setMargins(side_margins, AppData.dpToPx(8), side_margins, AppData.dpToPx(8));
	(((DraftListAdapter.DraftViewHolder) holder).cardView).setLayoutParams(paramsCardView);

	// set thumbnail layout parameters
	(((DraftListAdapter.DraftViewHolder) holder).thumbnail) = (ImageView) v.findViewById(R.id.ivVideoThumb);
	(((DraftListAdapter.DraftViewHolder) holder).thumbnail).setOnClickListener(this);

	(((DraftListAdapter.DraftViewHolder) holder).titleView) = (CustomTextView) v.findViewById(R.id.tvVideoTitle);

	(((DraftListAdapter.DraftViewHolder) holder).deleteButton) = (ImageButton) v.findViewById(R.id.ivBtnDelete);
	(((DraftListAdapter.DraftViewHolder) holder).deleteButton).setOnClickListener(this);
	(((DraftListAdapter.DraftViewHolder) holder).shareButton) = (ImageButton) v.findViewById(R.id.ivBtnShare);
	(((DraftListAdapter.DraftViewHolder) holder).shareButton).setVisibility(View.GONE);

	return holder;
	}

	@Override
	public int getItemViewType(int position) {
	return 0;
	}

	@Override
	public void onClick(View v) {
	// Both views handled here get an Integer position tag in bindCard, so the string form always
	// parses.
	final int tag = Integer.parseInt(String.valueOf(v.getTag()));
	switch (v.getId()) {
	case R.id.ivVideoThumb:
	draftManager.startPreparing(DraftsFragment.folderNames.get(tag));
	break;

	case R.id.ivBtnDelete:
	if (context != null) {
	AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
	mBuilder.setMessage("Are you sure to delete this draft ?");
	mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	// The name is read before it is removed; removing first would shift the list and pass the next
	// folder's name, or throw on the last row.
	draftManager.deleteAlbum(DraftsFragment.folderNames.get(tag));
	// The int cast picks List.remove(int index) rather than remove(Object).
	DraftsFragment.folderNames.remove((int) tag);
	// A full rebind is needed because every later row's position tag is now one too high.
	DraftListAdapter.this.notifyDataSetChanged();
	Toast.makeText(DraftListAdapter.this.context, "Story Deleted Successfully", Toast.LENGTH_SHORT).show();
	dialog.dismiss();
	}
	});

	mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int id) {
	dialog.dismiss();
	}
	});
	AlertDialog mDialog = mBuilder.create();
	mDialog.show();

	// Width and height are set after show(), starting from a copy of the dialog window's current
	// attributes so only these fields change.
	final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	mParams.copyFrom(mDialog.getWindow().getAttributes());

	// Screens at least 720 px wide get a fixed 320 dp dialog.
	if (AppData.getScreenWidth() >= 720) {
	mParams.width = AppData.dpToPx(320);
	} else {
	// On narrower screens the dialog fills the width with a horizontal margin (a fraction of the width)
	mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	mParams.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
	}

	mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	mDialog.getWindow().setAttributes(mParams);
	}

	break;
	}

	}

	/**
	* The default ViewHolder
	*/
	public static class DraftViewHolder extends RecyclerView.ViewHolder {

	CardView cardView;
	ImageView thumbnail;
	CustomTextView titleView;
	ImageButton deleteButton;
	ImageButton shareButton;
	String folder;

	public DraftViewHolder(View view) {
	super(view);
	}
	}

	/**
	* Animates the item thumbnails until the animations are locked
	*/
	private void animateEntry(DraftViewHolder viewHolder) {

	if (!animationsLocked) {

	// Tracing initialCount 5 over positions 0 to 4: binding 4 still sees 3 and animates; only the
	// next bind finds 4 == 4, locks, yet still animates that row. If initialCount is 0 the check
	// compares against -1.
	if (lastAnimatedPosition == initialCount - 1)
	setAnimationsLocked(true);

	// The thumbnail starts at zero scale and grows to full size over 200 ms after a 500 ms delay,
	// slowing towards the end.
	viewHolder.thumbnail.setScaleY(0.0f);
	viewHolder.thumbnail.setScaleX(0.0f);
	viewHolder.thumbnail.animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).setInterpolator(interpolator).setStartDelay(500).start();

	}
	}

	/**
	* Locks or unlocks the entry animations
	* 
	* @param b true to lock the animations
	*/
	public void setAnimationsLocked(boolean b) {
	// Public so a caller can stop the entry animations early or start them again.
	animationsLocked = b;
	}
}
