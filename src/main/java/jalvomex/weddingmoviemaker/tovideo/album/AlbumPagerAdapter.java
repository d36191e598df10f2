/*
 * Supplies a pager with a fixed count of pages. Each page is a new AlbumPhotosFragment built from
 * the shared context and image loader. The fragment is given an absolute index equal to
 * startPosition plus the page's position.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumPagerAdapter extends FragmentStatePagerAdapter
{
	FragmentManager fragmentManager;
	Context context;
	int pageCount;
	ImageLoader loader;
	
	int startPosition;

	public AlbumPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader, int startPosition)
	{
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		this.pageCount = pageCount;
		this.loader = imageLoader;
		this.startPosition = startPosition;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		
		// With startPosition 5, page 0 gets index 5 and page 2 gets index 7.
		fragment = new AlbumPhotosFragment(context, loader, startPosition + position);
		
		return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE makes the pager treat every existing page as gone whenever
		// notifyDataSetChanged runs, so all pages are rebuilt through getItem.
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
