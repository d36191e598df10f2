/*
 * Shows, in a vertical list, the themes from ThemeListActivity.themeList whose names start with
 * "l", through a ThemeAdapter in "landscape" mode. When its view is built it clears the shared
 * selectedPosition and hides the activity's next button. While that view exists it listens for
 * local "lrefreshadapter" broadcasts. Each broadcast marks one listed theme as downloaded, stores
 * the "themeurl" extra as its thumbnail and makes the adapter rebind.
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

@SuppressLint("ValidFragment")
public class LandscapeThemeFragment extends Fragment {

	RecyclerView recyclerView;
	ThemeAdapter adapter;
	Context context;
	ArrayList<ThemeItem> themes;
	ImageLoader imageLoader;
	/**
	 * The context must be a ThemeListActivity, because onCreateView casts it to call
	 * updateNextButton. This constructor with arguments is why the ValidFragment lint check is
	 * suppressed on the class.
	 */
	public LandscapeThemeFragment(Context context,
			final ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader=imageLoader;
		
	}	
	

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		
		setupRecyclerView(v);
		// Must run after setupRecyclerView, since loadThemes sets the adapter on the recyclerView
		// that setupRecyclerView looks up.
		loadThemes();
		
		// -1 means no theme is chosen, so updateNextButton hides the next button and sets
		// AppData.selectedTheme to null.
		ThemeListActivity.selectedPosition=-1;		
		((ThemeListActivity) context).updateNextButton(null);
		LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, 
				  new IntentFilter("lrefreshadapter"));
		
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view holds exactly one
		// registration.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
	}
	
	private void setupRecyclerView(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
		// use a linear layout manager
	    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
	    	
	        @Override
	        protected int getExtraLayoutSpace(RecyclerView.State state) {
	            // Asks for 300 extra pixels of layout, so rows just past the visible area are laid
	            // out before they scroll in.
	            return 300;
	        }
	    };
		recyclerView.setLayoutManager(linearLayoutManager);
	}	
	
	private void loadThemes() {			

		// A fresh list on each view creation; it stays empty when themeList is null.
		themes = new ArrayList<ThemeItem>();
		
		if (ThemeListActivity.themeList != null) {
			int size = ThemeListActivity.themeList.size();
			for (int i = 0; i < size; i++) {
				// startsWith is case-sensitive, so a name starting with "L" is not listed here.
				if (ThemeListActivity.themeList.get(i).name
						.startsWith("l")) {
					themes.add(ThemeListActivity.themeList
							.get(i));
				}

			}
		}
		
		adapter = new ThemeAdapter(context, themes, 
				imageLoader,"landscape");
		recyclerView.setAdapter(adapter);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		// Define the callback for what to do when data is received
		@Override
		public void onReceive(Context context, Intent intent) {
			// "pos" defaults to 0 and indexes this fragment's filtered list, not themeList.
			int position = intent.getIntExtra("pos", 0);
			if(themes!=null && themes.size()>position){
				// The adapter holds the same ThemeItem objects, which ArrayList.addAll shares by
				// reference, so updateThemes mainly serves to trigger a full rebind.
				themes.get(position).needsDownload=false;
				themes.get(position).thumbnail=intent.getStringExtra("themeurl");
				if(themes!=null)
					adapter.updateThemes(themes);
			}
		}
	};
}
