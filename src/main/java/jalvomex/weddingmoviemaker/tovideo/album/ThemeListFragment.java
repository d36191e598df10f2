/*
 * Shows theme entries in a vertical list built from the shared GiftThemeListActivity.themeFiles
 * names, keeping only names that start with "n". Each entry is marked by whether its PNG already
 * exists under the app's Themes folder on external storage. loadThemes also refills the shared
 * AppData.pageOffsets list, and while the network is available it adds a second entry flagged
 * hideWhenOnline after each name whose index is in that list. A local "refreshadapter" broadcast,
 * registered in onCreateView and unregistered in onDestroyView, sets one entry to status 99,
 * re-sorts the list by status and passes it to the adapter.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.GiftThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.adapters.ThemeAdapter;
import jalvomex.weddingmoviemaker.tovideo.model.ThemeItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

@SuppressLint("ValidFragment")
public class ThemeListFragment extends Fragment
{
	Context context;
	RecyclerView recyclerView;
	ArrayList<ThemeItem> items;
	ThemeAdapter adapter;
	
	ImageLoader loader;

	public ThemeListFragment(Context context, ImageLoader imageLoader)
	{
		this.context = context;
		this.loader = imageLoader;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		
		setupRecycler(v);
		loadThemes();
		
		LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refreshadapter"));
		
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
	}
	
	private void setupRecycler(View v)
	{
		recyclerView = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new LinearLayoutManager(context)
		{
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state)
			{
				// Lays out 300 extra pixels beyond the visible area, so rows just off screen are
				// prepared before they scroll in.
				return 300;
			}
		});
	}
	
	private void loadThemes()
	{
		items = new ArrayList<ThemeItem>();
		
		File file = null;
		if(GiftThemeListActivity.themeFiles != null)
		{
			int size = GiftThemeListActivity.themeFiles.size();
			// Fills pageOffsets with multiples of 10, and the loop stops after adding the first
			// offset greater than size; with size 25 the list becomes 0, 10, 20, 30.
			AppData.pageOffsets.clear();
			int offset = 0;
			for(int i=0; i<size; i++)
			{
				AppData.pageOffsets.add(offset);
				if(offset > size)
					break;
				
				offset += 10;
			}
			
			String themesPath = Environment.getExternalStorageDirectory().getPath()
					+ "/" + context.getResources().getString(R.string.app_folder_name)
					+ "/Themes";
			
			String themeName = "";
			for(int i=0; i<size; i++)
			{
				themeName = GiftThemeListActivity.themeFiles.get(i);
				if(themeName.startsWith("n"))
				{
					file = new File(themesPath, themeName + ".png");
					ThemeItem item = new ThemeItem();
					item.name = themeName;
					item.hideWhenOnline = false;
					// Status 99 marks a theme whose PNG is already on disk and 1 marks one that is
					// not; the refresh receiver sorts on these values.
					if(file.exists())
						item.status = 99;
					else 
						item.status = 1;
					items.add(item);
					
					// Only indexes found in pageOffsets (0, 10, 20, ...) get the extra
					// hideWhenOnline entry, and only while the network is reachable; the index
					// counts every theme name, including the skipped ones that don't start with
					// "n".
					if(AppData.isNetworkAvailable(getActivity()) && AppData.pageOffsets.contains(i))
					{
						item = new ThemeItem();
						item.name = themeName;
						if(file.exists())
							item.status = 99;
						else 
							item.status = 1;
						item.hideWhenOnline = true;
						items.add(item);
					}
				}
			}
		}
		
		adapter = new ThemeAdapter(context, items, loader);
		recyclerView.setAdapter(adapter);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			int position = intent.getIntExtra("pos", 0);
			// A missing "pos" extra defaults to 0, and positions at or past the end of the list
			// are ignored.
			if(ThemeListFragment.this.items != null && ThemeListFragment.this.items.size() > position)
			{
				ThemeListFragment.this.items.get(position).status = 99;
				
				// Sorts in ascending order of status, so entries still at 1 come before those at
				// 99; Collections.sort is stable, so entries with equal status keep their relative
				// order.
				Collections.sort(ThemeListFragment.this.items, new Comparator()
				{
					@Override
					public int compare(Object lhs, Object rhs)
					{
						return compareItems((ThemeItem)lhs, (ThemeItem)rhs);
					}
					
					public int compareItems(ThemeItem lhs, ThemeItem rhs)
					{
					    Integer l = lhs.status;
					    Integer r = rhs.status;
					    
					    return l.compareTo(r);
					}
				});
				
				if(ThemeListFragment.this.adapter != null)
					ThemeListFragment.this.adapter.replaceThemes(ThemeListFragment.this.items);
			}
		}
	};
}
