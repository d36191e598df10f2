/*
 * Backs a list of video files given as path strings, binding each row to the file name and a Glide
 * thumbnail, and wiring three actions per row. Tapping the row body opens the file in an external
 * player. The share button has the media scanner index the file before sending its content Uri
 * through a chooser. The delete button asks for confirmation, then deletes the file and drops its
 * path. The path list is the caller's own object, so removals here change it for the caller too,
 * and each removal refreshes the list.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;

public class VideoListAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	/**
	 * The same list object the caller passes in; row positions index straight into it.
	 */
	ArrayList<String> videoPaths = new ArrayList<String>();
	public MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	int screenWidth;
	SparseBooleanArray selectedItems;

	public VideoListAdapter(Activity a, ArrayList<String> videos) {
		activity = a;
		videoPaths = videos;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedItems = new SparseBooleanArray(videoPaths.size());
	}

	public int getCount() {
		return videoPaths.size();
	}

	/**
	 * Returns the position itself, boxed, not the path; code wanting the path reads videoPaths.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView thumbnail;
		ImageView deleteButton;
		ImageView shareButton;
		TextView titleView;
		LinearLayout contentView;

	}

	/**
	 * Inflates a row only when no recycled view is offered, caching child lookups in a ViewHolder
	 * stored as the view's tag; recycled rows reuse that holder and only rebind the title,
	 * listeners and thumbnail.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.row_cardvideo_list, parent, false);
			holder = new ViewHolder();

			// Stretches each new row to the full screen width, with its height fitted to content.
			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth,
					AbsListView.LayoutParams.WRAP_CONTENT));

			view.setPadding(15, 15, 15, 15);
			holder.thumbnail = (ImageView) view.findViewById(R.id.ivVideoThumb);
			holder.shareButton = (ImageButton) view.findViewById(R.id.ivBtnShare);
			holder.deleteButton = (ImageButton) view.findViewById(R.id.ivBtnDelete);
			holder.titleView = (TextView) view.findViewById(R.id.tvVideoTitle);
			holder.contentView = (LinearLayout) view
					.findViewById(R.id.ll_contentView);
			LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(
					screenWidth / 3, screenWidth / 3);
			view.setTag(holder);

		} else
			holder = (ViewHolder) view.getTag();

		// The title is the last path segment, e.g. a path ending in Movies/wed.mp4 shows wed.mp4.
		File f = new File(videoPaths.get(position));
		holder.titleView.setText(f.getName());

		// Listeners are set on every bind, not just on inflation, because a recycled row may now
		// show another position and each listener captures the final position it was bound with.
		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(videoPaths.get(position)));
				intent.setDataAndType(uri, "video/*");
				activity.startActivity(intent);

			}
		});
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed string goes to shareVideo, which uses it as both subject and title.
                shareVideo("Diversity",videoPaths.get(position));
            }
        });
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs only from the confirm button; the cancel button just dismisses the
				// dialog.
				SweetAlertDialog sDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
				sDialog.setTitleText("Are you sure to delete?")
						.setCancelText("No")
						.setConfirmText("Yes")
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								File f = new File(videoPaths.get(position));
								if (f.exists())
									f.delete();
								// Removing the path shifts later paths down by one, and
								// notifyDataSetChanged makes the list rebind its rows from the new
								// contents.
								videoPaths.remove(position);
								notifyDataSetChanged();
								// Once the last video is gone, the user gets a long toast.
								if (videoPaths.size() == 0)
									Toast.makeText(activity, "No Video Found..",
											Toast.LENGTH_LONG).show();

								sDialog.cancel();
							}
						})
						.show();

			}
		});
		// Glide loads an image from the video path, shows the logo drawable until it arrives, and
		// center-crops it to fill the thumbnail view.
		Glide.with(activity).load(videoPaths.get(position)).centerCrop().placeholder(R.drawable.logo_d).crossFade().into(holder.thumbnail);

        System.gc();

		return view;
	}


    /**
     * Asks the media scanner to index the path first. Only in the scan callback does it build an
     * ACTION_SEND intent carrying the Uri the scanner returns as the stream, then show a chooser
     * titled Share Video.
     */
    public void shareVideo(final String title, final String path) {
        MediaScannerConnection.scanFile(activity, new String[] { path },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String p, Uri uri) {
                        Intent videoshare = new Intent(Intent.ACTION_SEND);
                        videoshare.setType("video/*");
                        videoshare.putExtra(Intent.EXTRA_SUBJECT, title);
                        videoshare.putExtra(Intent.EXTRA_TITLE, title);
                        videoshare.putExtra(Intent.EXTRA_STREAM, uri);
                        videoshare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        activity.startActivity(Intent.createChooser(videoshare, "Share Video"));
                    }
                });
    }
}
