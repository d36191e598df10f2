/*
 * Shows music file names in rows of alternating colour, hiding the download button for names
 * already in the shared OnlineMusicFragment.musicFiles. The adapter keeps its own copy of the names, so
 * callers change content through replaceItems. A row tap returns the file's path and display name
 * to the hosting AudioSelectActivity and finishes it, but only when the file already exists in the
 * app's music folder. A download tap passes the name to the fragment's downloadMusic. Row taps
 * cast context to AudioSelectActivity, so the adapter must be created with that activity.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.AudioSelectActivity;
import jalvomex.weddingmoviemaker.tovideo.album.OnlineMusicFragment;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class OnlineMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	ArrayList<String> items = new ArrayList<String>();

	private Context context;

	OnlineMusicFragment downloadListener;

	public OnlineMusicAdapter(Context context, ArrayList<String> items, OnlineMusicFragment listener) {
	this.context = context;
	downloadListener = listener;
	// The names are copied, so later changes to the caller's list show only after replaceItems.
	this.items.addAll(items);
	}

	public void replaceItems(ArrayList<String> items) {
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
	int viewType = getItemViewType(position);
	AudioViewHolder audioViewHolder =  (AudioViewHolder) holder;
	// getItemViewType always returns 1, so bindAudio is the branch that runs for every row.
	if(viewType == 1){
	bindAudio(position, audioViewHolder);
	}
	else if(viewType == 2){
	bindPlaceholder(audioViewHolder);	
	}
	}

	private void bindAudio(int position,AudioViewHolder holder) {
	String name = items.get(position).toString();

	holder.nameView.setText(name.replaceAll(".mp3", ""));

	// The check is an exact match on the full file name, extension included.
	if (OnlineMusicFragment.musicFiles.contains(name)) {
	holder.downloadButton.setVisibility(View.GONE);
	} else {
	holder.downloadButton.setVisibility(View.VISIBLE);
	}
	holder.nameView.setText(name.replaceAll(".mp3", ""));
	// Even positions get white, odd ones light grey; the colour is set on every bind because
	// holders are reused.
	if (position % 2 == 0) {
	holder.parentCell.setBackgroundColor(Color.parseColor("#FFFFFF"));
	} else {
	holder.parentCell.setBackgroundColor(Color.parseColor("#EEEEEE"));
	}
	// Positions are stored as tags so onClick can index items for both the row and its download
	// button.
	holder.gridCell.setTag(position);
	holder.downloadButton.setTag(position);

	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	// Only viewType 1 builds a holder; any other type returns null.
	RecyclerView.ViewHolder holder = null;
	switch (viewType) {
	case 0:

	break;

	case 1:
	LayoutInflater mInflater = LayoutInflater.from(context);

	View v = mInflater.inflate(R.layout.row_audio_list, parent, false);
	holder = new AudioViewHolder(v);
	((OnlineMusicAdapter.AudioViewHolder) holder).parentCell = (LinearLayout) v.findViewById(R.id.llGridParentCell);
	((OnlineMusicAdapter.AudioViewHolder) holder).gridCell = (RelativeLayout) v.findViewById(R.id.rlGridCell);
	(((OnlineMusicAdapter.AudioViewHolder) holder).gridCell).setOnClickListener(this);

	((OnlineMusicAdapter.AudioViewHolder) holder).nameView = (CustomTextView) v.findViewById(R.id.tvDisplayName);
	(((OnlineMusicAdapter.AudioViewHolder) holder).downloadButton) = (ImageButton) v.findViewById(R.id.ivBtnDownload);
	(((OnlineMusicAdapter.AudioViewHolder) holder).downloadButton).setOnClickListener(this);

	break;
	}

	return holder;
	}

	@Override
	public int getItemViewType(int position) {
	return 1;

	}

	private void bindPlaceholder(AudioViewHolder holder) {

	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.rlGridCell :
	int tag = Integer.parseInt(String.valueOf(v.getTag()));
	// For an item song.mp3 and an app folder named Wedding the path is <external
	// storage>/Wedding/music/song.mp3.
	String path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name) + "" + "/music/" + items.get(tag).toString();
	File musicfile = new File(path);
	// If the file is not there yet, the tap does nothing and the activity stays open.
	if (musicfile.exists()) {
	Intent dataIntent = new Intent();
	dataIntent.putExtra("audiopath", path);
	// String.replace is literal, so song.mp3 becomes song for the audioname extra.
	dataIntent.putExtra("audioname", items.get(tag).toString().replace(".mp3", ""));
	((AudioSelectActivity) context).setResult(Activity.RESULT_OK, dataIntent);
	((AudioSelectActivity) context).finish();
	}
	break;

	case R.id.ivBtnDownload :
	int tag2 = Integer.parseInt(String.valueOf(v.getTag()));
	// The download itself is left to the fragment; this adapter does not rebind when it finishes.
	downloadListener.downloadMusic(items.get(tag2).toString());
	break;
	}
	}

	/**
	* The default ViewHolder
	*/
	public static class AudioViewHolder extends RecyclerView.ViewHolder {
	LinearLayout parentCell;
	RelativeLayout gridCell;
	CustomTextView nameView;
	ImageButton downloadButton;

	public AudioViewHolder(View view) {
	super(view);
	}
	}

}
