/*
 * Hosts three theme tabs. It copies bundled files from the "themes" assets folder into a Themes
 * folder on external storage and collects the thumbnail files into the static themeList. Only then
 * does it build the ViewPager, whose fragments filter that list. Tab labels and pager stay in step
 * both ways: a label tap moves the pager, and a page change recolours the labels. Without a
 * network connection the copy is skipped, and the pager is built from whatever themeList already
 * holds.
 */
package jalvomex.weddingmoviemaker.tovideo.themes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.AlbumListActivity;
import jalvomex.weddingmoviemaker.tovideo.model.ThemeItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class ThemeListActivity extends android.support.v7.app.AppCompatActivity {
	CustomTextView headerView;
	Toolbar toolbar;
	Context context;
	CustomTextView firstTab, secondTab, thirdTab;	
	ImageButton backButton, nextButton;
	ViewPager viewPager;
	ThemeTabsPagerAdapter pagerAdapter;
	/**
	 * Passed to the pager adapter; it matches the three tab labels and underlines.
	 */
	int pageCount = 3;
	View firstUnderline, secondUnderline, thirdUnderline;
	/**
	 * Set on first use to the app folder on external storage; both prepareThemeFolder and
	 * copyThemesFromAssets rely on it.
	 */
	String folderPath = null;
	int counter = 0;
	/**
	 * Read by the fragments in loadThemes. It is replaced by a new list on each networked onCreate
	 * and filled before setupViewPager runs.
	 */
	public static ArrayList<ThemeItem> themeList;
	ProgressDialog progressDialog;
	
	/**
	 * Row index of the chosen theme in the current tab's adapter; -1 means none. The fragments
	 * reset it when their views are built.
	 */
	public static int selectedPosition = -1;
	
	ImageLoader imageLoader;

	String category;

	/**
	 * Returns true when the Themes folder has at least one entry. A missing or empty folder is
	 * first created with a .nomedia file, which counts as an entry; on a fresh start the result is
	 * therefore true once that file exists.
	 */
	private Boolean prepareThemeFolder() {	
		if (folderPath == null)
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"+getResources().getString(R.string.app_folder_name);
		File folder = new File(folderPath + "/Themes");
		Boolean success = false;
		if (!folder.exists() || folder.list().length == 0) {
			folder.mkdirs();
			File noMedia = new File(folder, ".nomedia");
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			success = folder.list().length > 0;

		} else {
			int fileCount = folder.list().length;
			if (fileCount > 0) {
				success = true;
			} else
				success = false;
		}
		return success;
	}

	/**
	 * Copies one asset into path only when no file of that name exists yet, so repeated runs copy
	 * just the new files. An asset that cannot be opened is skipped.
	 */
	private void copyAssetFile(String filename,String path) {
		AssetManager assetManager = getAssets();
		 
		File file=new File(path+"/"+filename);
		try (InputStream in = assetManager.open("themes"+"/"+filename))
		{
			boolean exists=file.exists();
			if(!exists){
				try (OutputStream out = new FileOutputStream(path+"/"+filename)) {
				
				byte[] buffer = new byte[1024];
				
				int read;
				// read returns -1 at the end of the stream, which ends the loop.
				while((read = in.read(buffer)) > 0){
					out.write(buffer, 0, read);
				}
				} catch(IOException e){
					// a part-written copy is removed, so the next start copies it again
					if(file.exists())
						file.delete();
				}
			}
		} catch(IOException e){
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_gifttheme_list);				
		
		context = this;
		
		// imageLoader is an instance field, so each new activity configures the ImageLoader
		// singleton again.
		if (imageLoader == null) {
			initImageLoader();
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);		
		bindViews();
		
		Bundle extras = getIntent().getExtras();
		boolean hasExtras = (getIntent() != null) & (extras != null);		
		if (hasExtras) {
			// The category is the second-to-last word. For example, "Create story with themes"
			// splits into four words and yields "with". Any extras bundle must carry a "message"
			// string of at least two words.
			String message = getIntent().getStringExtra("message").replaceAll("\\s+", " ");
			String[] split = message.split(" ");
			category = split[split.length - 2].toLowerCase();

			AppData.themeMessage=message;			
		}
		else
		{
			// The double space is not collapsed here, so splitting gives five tokens including an
			// empty one; index 3 is still "with".
			String message = "Create  story with themes";
			String[] split = message.split(" ");
			category = split[split.length - 2].toLowerCase();
			AppData.themeMessage=message;
		}
		// The dialog opened here is dismissed at the end of copyThemesFromAssets, which also
		// builds the pager.
		if (AppData.isNetworkAvailable(context)) {			
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			themeList = new ArrayList<ThemeItem>();
			copyThemesFromAssets();
		} else {
			setupViewPager();
			Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * Callers reset every label and then highlight exactly one.
	 */
	private void resetTabColors() {
		firstTab.setTextColor(Color.BLACK);
		firstUnderline.setVisibility(View.INVISIBLE);
		secondTab.setTextColor(Color.BLACK);
		secondUnderline.setVisibility(View.INVISIBLE);		
		thirdTab.setTextColor(Color.BLACK);
		thirdUnderline.setVisibility(View.INVISIBLE);		
	}

	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backClickListener);
		
		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextClickListener);
		
		headerView = (CustomTextView) findViewById(R.id.tvHeader);
		headerView.setText("Themes");

		firstTab = (CustomTextView) findViewById(R.id.tvTabFirst);
		firstTab.setOnClickListener(firstTabClickListener);

		secondTab = (CustomTextView) findViewById(R.id.tvTabSecond);
		secondTab.setOnClickListener(secondTabClickListener);

		thirdTab = (CustomTextView) findViewById(R.id.tvTabThird);
		thirdTab.setOnClickListener(thirdTabClickListener);

		firstUnderline = findViewById(R.id.vFirstUnderline);
		secondUnderline = findViewById(R.id.vSecondUnderline);
		thirdUnderline = findViewById(R.id.vThirdUnderline);
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ThemeTabsPagerAdapter(
				getSupportFragmentManager(), pageCount,
				context, imageLoader);
		viewPager.setAdapter(pagerAdapter);

		// Set current display page
		resetTabColors();
		viewPager.setCurrentItem(0);
		// Page 0 starts selected, so its label is highlighted by hand; onPageSelected does the
		// same for later page changes.
		firstTab.setTextColor(getResources().getColor(
				R.color.primary_color));
		firstUnderline.setVisibility(View.VISIBLE);

		// Setup OnPageChangeListener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Show selected tab
				resetTabColors();
				if (position == 0) {
					firstTab.setTextColor(getResources().getColor(
							R.color.primary_color));
					firstUnderline.setVisibility(View.VISIBLE);
					pagerAdapter.notifyDataSetChanged();
				} else if (position == 1) {
					secondTab.setTextColor(getResources().getColor(
							R.color.primary_color));
					secondUnderline.setVisibility(View.VISIBLE);
					pagerAdapter.notifyDataSetChanged();
				} else if (position == 2) {
					thirdTab.setTextColor(getResources().getColor(
							R.color.primary_color));
					thirdUnderline.setVisibility(View.VISIBLE);
					pagerAdapter.notifyDataSetChanged();
				}
	 
			}
	 
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
	 
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Frees cached bitmaps and stops pending loads before dropping the reference.
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.stop();
			imageLoader = null;
		}
	}

	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	OnClickListener firstTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resetTabColors();
			firstTab.setTextColor(getResources().getColor(R.color.primary_color));
			firstUnderline.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
		}
	};
	
	OnClickListener nextClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The next button is visible only after a theme is selected; see updateNextButton.
			Intent intent = new Intent(getApplicationContext(), AlbumListActivity.class);
			startActivity(intent);
		}
	};
	
	
	
	OnClickListener secondTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resetTabColors();
			secondTab.setTextColor(getResources().getColor(R.color.primary_color));
			secondUnderline.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(1);
		}
	};
	
	OnClickListener thirdTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resetTabColors();
			thirdTab.setTextColor(getResources().getColor(R.color.primary_color));
			thirdUnderline.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(2);
		}
	};
	
	private void initImageLoader() {

		// Default options: weak-reference memory cache, memory and disk caching, RGB_565 bitmaps
		// and a 400 ms fade-in.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(400))
								.build()).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	/**
	 * Callers must set selectedPosition first, because the button's visibility is chosen from it:
	 * the adapter sets the index, and the fragments pass null after resetting it to -1.
	 */
	public void updateNextButton(String themename) {
		AppData.selectedTheme = themename;
		if(selectedPosition==-1){
			nextButton.setVisibility(View.GONE);
		}
		else
			nextButton.setVisibility(View.VISIBLE);
	}
	
	public void refreshThemes(String themeName, int pos) {
		copyThemesFromAssets();
	}
	
	private void copyThemesFromAssets() {
		// When prepareThemeFolder returns false, nothing below runs: the dialog stays open and the
		// pager is not built.
		if (prepareThemeFolder()) {
			if (folderPath == null)
				folderPath = Environment.getExternalStorageDirectory().getPath()
						+ "/"+getResources().getString(R.string.app_folder_name);
			String themesPath = folderPath + "/Themes";
			File themeFolder = new File(themesPath);
			File noMedia = new File(themeFolder, ".nomedia");
			// .nomedia marks the folder so media scanners skip these images.
			if (!noMedia.exists()) {
				try {
					noMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			String[] filenames = null;
			try {
			    filenames = getAssets().list("themes");
			} catch (IOException e) {
			    // Failed to list the bundled themes in assets.
				e.printStackTrace();
			}
			
			int i = 0;
			int count=filenames.length;
			for (i = 0; i < count; i++) {				
				copyAssetFile(filenames[i],themesPath);
				// Every asset is copied, but only names containing "_thumb_" become list items;
				// their thumbnail is the copied local path.
				if (filenames[i].contains("_thumb_")) {
					ThemeItem item = new ThemeItem();
					item.name = filenames[i];
					item.thumbnail = themesPath + "/" + filenames[i];
					themeList.add(item);
				}
			}
			// The pager is built only after themeList is filled, because the fragments read it
			// when their views are created.
			progressDialog.dismiss();
			setupViewPager();
		}
	}
	
	
	
}
