/*
 * Lists audio tracks from a Cursor and, on a tap, returns the chosen track's path and name to the
 * caller. The cursor is shared state: getItemCount, binding and clicks all use it, moving it to a
 * row before reading, and swapCursor replaces it. The context must be AudioSelectActivity, which
 * is given an OK result and finished when a row is tapped.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.AudioSelectActivity;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * May be null or closed, in which case the list shows no rows; otherwise it must have "title"
     * and "_data" columns or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private Cursor cursor;
    private Context context;
    int selectedPosition = 0;

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        CustomTextView displayName;
        LinearLayout parentLayout;
        RelativeLayout cellLayout;

        public AudioViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AudioListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Replaces the cursor and asks for every row to be redrawn; selectedPosition is stored after
     * that request.
     */
    public void swapCursor(Cursor data, int currentPosition) {
        this.cursor = data;
        notifyDataSetChanged();
        this.selectedPosition = currentPosition;
    }

    public int getItemCount() {
        // Reporting zero rows for a null or closed cursor keeps binding from reading an unusable
        // cursor.
        if (this.cursor == null || this.cursor.isClosed()) {
            return 0;
        }
        return this.cursor.getCount();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder audioHolder = (AudioViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindAudioRow(position, audioHolder);
        } else if (getItemViewType(position) == 2) {
            bindEmptyRow(audioHolder);
        }
    }

    private void bindAudioRow(int position, AudioViewHolder audioHolder) {
        // One cursor serves every row, so it must be moved to this position before any column is
        // read.
        this.cursor.moveToPosition(position);
        audioHolder.displayName.setText(this.cursor.getString(this.cursor.getColumnIndexOrThrow("title")));
        // The position tag is read back in onClick to move the cursor to the tapped track.
        audioHolder.cellLayout.setTag(Integer.valueOf(position));
        if (position % 2 == 0) {
            audioHolder.parentLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            audioHolder.parentLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(this.context).inflate(R.layout.row_audio_list, parent, false);
                AudioViewHolder audioHolder = new AudioViewHolder(v1);
                audioHolder.parentLayout = (LinearLayout) v1.findViewById(R.id.llGridParentCell);
                audioHolder.cellLayout = (RelativeLayout) v1.findViewById(R.id.rlGridCell);
                audioHolder.cellLayout.setOnClickListener(this);
                audioHolder.displayName = (CustomTextView) v1.findViewById(R.id.tvDisplayName);
                return audioHolder;
            default:
                return null;
        }
    }

    public int getItemViewType(int position) {
        return 1;
    }

    private void bindEmptyRow(AudioViewHolder holder) {
    }

    public void onClick(View v) {
        if (v.getId() == R.id.rlGridCell) {
            // Moves the cursor to the tapped row, reads the file path from "_data" and the name
            // from column index 2 of the cursor's columns, then hands both back as an OK result
            // and closes the picking screen.
            this.cursor.moveToPosition(Integer.parseInt(String.valueOf(v.getTag())));
            String audiopath = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data"));
            Intent i = new Intent();
            i.putExtra("audiopath", audiopath);
            i.putExtra("audioname", this.cursor.getString(2));
            ((AudioSelectActivity) this.context).setResult(Activity.RESULT_OK, i);
            ((AudioSelectActivity) this.context).finish();
        }
    }
}
