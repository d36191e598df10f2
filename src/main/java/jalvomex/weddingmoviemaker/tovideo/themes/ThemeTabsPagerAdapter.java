/*
 * Supplies the theme pager's pages: position 0 is the album themes fragment, position 1 portrait
 * themes, and every later position landscape themes. All pages share the context and image loader
 * given at construction. The page count is fixed when the adapter is created.
 */
package jalvomex.weddingmoviemaker.tovideo.themes;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ThemeTabsPagerAdapter extends FragmentStatePagerAdapter {
	FragmentManager fragmentManager;
	Context context;
	ImageLoader imageLoader;
	int pageCount;

	public ThemeTabsPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader) {
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		this.pageCount = count;
		this.imageLoader = imageLoader;

	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new SquareThemeFragment(context, imageLoader);
		} else if (position == 1) {

			return new PortraitThemeFragment(context, imageLoader);
		} else {
			// Any position of 2 or more lands here, so a count above 3 shows repeated landscape
			// pages.
			return new LandscapeThemeFragment(context, imageLoader);
		}

	}

	// pages are always recreated when the data set changes
	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// No page titles are given, so any tab strip bound to this pager shows no labels.
		return null;
	}

	@Override
	public int getCount() {
		return pageCount;
	}


}
