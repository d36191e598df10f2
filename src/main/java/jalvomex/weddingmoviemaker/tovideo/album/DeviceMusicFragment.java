/*
 * Shows the matching audio tracks from both the external and internal MediaStore tables as one
 * merged list in AudioListAdapter. The list narrows when a local broadcast with action searchmusic
 * arrives carrying a message extra. buildCursor builds one parameterised selection and runs it
 * against both tables through the hosting activity, which must be an AudioSelectActivity; it
 * merges the results with external rows first. The receiver is registered in onCreateView and
 * removed in onDestroy, and each message in between rebuilds the cursor and swaps it into the
 * adapter.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ringdroid.soundfile.SoundFile;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.AudioSelectActivity;

@SuppressLint("ValidFragment")
public class DeviceMusicFragment extends Fragment {

    RecyclerView recyclerView;
    jalvomex.weddingmoviemaker.tovideo.adapters.AudioListAdapter songAdapter;
    Context context;
    /**
     * The last entry is a quoted literal, so each row carries its table's content URI as a
     * constant column, which can still be read after the two cursors are merged.
     */
    private static final String[] internalProjection = new String[]{
            "_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music",
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };

    private static final String[] externalProjection = new String[]{
            "_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music",
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };

    /**
     * At its default false, buildCursor takes the extension branch; when true, every path matches.
     */
    private boolean matchAllFiles;

    public DeviceMusicFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only warns: the list is still built when storage is read-only, shared or missing.
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(context, getResources().getText(R.string.sdcard_readonly), Toast.LENGTH_SHORT).show();
        } else if (sdState.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(context, getResources().getText(R.string.sdcard_shared), Toast.LENGTH_SHORT).show();
        } else if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, getResources().getText(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        this.setupRecycler(view);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(messageReceiver, new IntentFilter("searchmusic"));
        return view;
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });

        songAdapter = new jalvomex.weddingmoviemaker.tovideo.adapters.AudioListAdapter(context, buildCursor(""));
        recyclerView.setAdapter(songAdapter);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            DeviceMusicFragment.this.onSearchMessage(message);
        }

    };

    private void onSearchMessage(String message) {
        if (songAdapter != null) {
            Cursor c = buildCursor(message);
            // The adapter receives the new cursor together with its row count.
            songAdapter.swapCursor(c, c.getCount());
        }
    }

    private Cursor queryInternal(String selection, String[] selectionArgs) {
        Cursor c = ((AudioSelectActivity) context).managedQuery(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                internalProjection,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER
        );
        return c;
    }

    private Cursor queryExternal(String selection, String[] selectionArgs) {
        Cursor c = ((AudioSelectActivity) context).managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                externalProjection,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER
        );
        return c;
    }

    /**
     * Builds the WHERE clause and its arguments in the same order as the placeholders. With
     * extensions mp3 and ogg and no search text, the selection becomes (((_DATA LIKE ?) OR (_DATA
     * LIKE ?))) AND (_DATA NOT LIKE ?), with arguments %.mp3, %.ogg and %espeak-data/scratch%.
     */
    Cursor buildCursor(String searchString) {
        String selection = "";
        ArrayList<String> paramList = new ArrayList<String>();

        if (matchAllFiles) {
            selection += "(_DATA LIKE ?)";
            paramList.add("%");
        } else {
            selection += "(";

            //separate each extension with an or statement
            for (String extension : SoundFile.getSupportedExtensions()) {
                paramList.add("%." + extension);

                // A length above 1 means at least one clause already follows the opening
                // parenthesis, so OR goes only between clauses.
                if (selection.length() > 1) {
                    selection += " OR ";
                }

                selection += "(_DATA LIKE ?)";
            }
            selection = "(" + selection + ")";

            //exclude espeak scratch files
            selection += ") AND (_DATA NOT LIKE ?)";
            paramList.add("%espeak-data/scratch%");
        }

        // Search text wraps the whole clause and appends three identical patterns last, matching
        // the three placeholders added at the end. Null or empty text leaves the list unfiltered.
        if (searchString != null && searchString.length() > 0) {
            String pattern = "%" + searchString + "%";
            selection = "(" + selection + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            paramList.add(pattern);
            paramList.add(pattern);
            paramList.add(pattern);
        }

        String[] selectionArgs = paramList.toArray(new String[paramList.size()]);

        // Both queries use the same selection and arguments. External is queried first, so its
        // rows come first in the merge.
        Cursor externalCursor = queryExternal(selection, selectionArgs);
        Cursor internalCursor = queryInternal(selection, selectionArgs);

        MergeCursor mergeCursor = new MergeCursor(new Cursor[]{externalCursor, internalCursor});

        ((AudioSelectActivity) context).startManagingCursor(mergeCursor);

        return mergeCursor;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super, pairing with the registration in onCreateView.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
