/*
 * Shows, in a vertical list, the themes from ThemeListActivity.themeList whose name starts with
 * "n", through a ThemeAdapter in "square" mode that gets the image loader passed in. onCreateView
 * builds the list, clears the activity's selection and Next button, fills the adapter, then
 * listens for local "nrefreshadapter" broadcasts. Each broadcast marks one item offline, stores
 * its new thumbnail and pushes the list back to the adapter. setupRecyclerView must run before
 * loadThemes, because loadThemes sets the adapter on recyclerView.
 */
package jalvomex.weddingmoviemaker.tovideo.themes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.model.ThemeItem;

/**
 * The constructor takes arguments, which the ValidFragment lint check flags. The check is silenced
 * here.
 */
@SuppressLint("ValidFragment")
public class SquareThemeFragment extends Fragment {

    RecyclerView recyclerView;

    ArrayList<ThemeItem> themes;
    Context context;
    ThemeAdapter adapter;
    ImageLoader imageLoader;

    public SquareThemeFragment(Context context, ImageLoader imageLoader) {

        this.context = context;
        this.imageLoader = imageLoader;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecyclerView(view);
        // Each rebuild starts with no theme selected, and the activity's Next button is updated
        // with null to match.
        ThemeListActivity.selectedPosition = -1;
        ((ThemeListActivity) context).updateNextButton(null);
        loadThemes();
        // Only local broadcasts with the action "nrefreshadapter" reach refreshReceiver. They must
        // be sent through LocalBroadcastManager, not as system-wide broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("nrefreshadapter"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "pos" extra falls back to 0. The size check below skips any position past
            // the end of the list, for example pos 5 when the list holds 3 items.
            int pos = intent.getIntExtra("pos", 0);
            if (themes != null && themes.size() > pos) {
                themes.get(pos).needsDownload = false;
                themes.get(pos).thumbnail = intent.getStringExtra("themeurl");
                if (adapter != null)
                    adapter.updateThemes(themes);
            }
        }
    };

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out an extra 300 pixels beyond the visible area, so rows near the edge are
                // built before they scroll in.
                return 300;
            }
        });

    }


    private void loadThemes() {
        themes = new ArrayList<>();

        if (ThemeListActivity.themeList != null) {
            int size = ThemeListActivity.themeList.size();
            for (int i = 0; i < size; i++) {

                // Only themes whose name begins with "n" are listed here. All other themes are
                // left out.
                if (ThemeListActivity.themeList.get(i).name.startsWith("n")) {
                    themes.add(ThemeListActivity.themeList.get(i));
                }

            }
        }
        // The adapter receives the same list instance, so the receiver's changes apply to the same
        // ThemeItem objects before updateList is called.
        adapter = new ThemeAdapter(context, themes, imageLoader, "square");
        recyclerView.setAdapter(adapter);
    }

}
