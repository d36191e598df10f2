/*
 * Shows the images of one album, chosen by albumIndex into AppData.photoList, in a three-column
 * grid through PhotoListAdapter. The context, display options and index come only from the
 * three-argument constructor. The empty constructor leaves context null, and then no adapter is
 * ever attached.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;

public class AlbumPhotosFragment extends Fragment {

    RecyclerView recyclerView;
    jalvomex.weddingmoviemaker.tovideo.adapters.PhotoListAdapter adapter;
    /**
     * Static, so one list is shared by every instance.
     */
    public static ArrayList<Object> items = new ArrayList<Object>();
    Context context = null;
    ImageLoader imageLoader;
    int albumIndex = 0;
    public AlbumPhotosFragment() {

    }

    /**
     * These values are kept only in fields, not in a Bundle, so a fragment the system rebuilds
     * through the empty constructor has none of them.
     */
    @SuppressLint("ValidFragment")
    public AlbumPhotosFragment(Context context, ImageLoader imageLoader, int albumIndex) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        this.setupRecycler(view);
        return view;
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // The context check runs first, so with a null context photoList is never read. Otherwise
        // albumIndex must be a valid index or get throws, and an album with no images leaves the
        // grid without an adapter.
        if (context != null && jalvomex.weddingmoviemaker.tovideo.utils.AppData.photoList.get(albumIndex).mediaItems.size() > 0) {
            adapter = new jalvomex.weddingmoviemaker.tovideo.adapters.PhotoListAdapter(context, imageLoader, albumIndex);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
