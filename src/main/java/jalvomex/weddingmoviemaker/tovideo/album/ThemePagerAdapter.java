/*
 * Supplies a pager with pageCount pages, each a new ThemeListFragment sharing one context and
 * image loader. The position has no effect on the page, so every page builds the same list from
 * the same shared theme names.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ThemePagerAdapter extends FragmentStatePagerAdapter
{
	FragmentManager fragmentManager;
	Context context;
	int pageCount;
	ImageLoader loader;

	public ThemePagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader)
	{
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		this.pageCount = pageCount;
		this.loader = imageLoader;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		fragment = new ThemeListFragment(context, loader);
		
		return fragment;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return null;
	}

	@Override
	public int getCount()
	{
		return pageCount;
	}
}
