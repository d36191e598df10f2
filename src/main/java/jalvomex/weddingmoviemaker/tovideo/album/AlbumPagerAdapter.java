package jalvomex.weddingmoviemaker.tovideo.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.b.a.b.d_2;

public class AlbumPagerAdapter extends FragmentStatePagerAdapter
{
	FragmentManager fragmentManager;
	Context context;
	int pageCount;
	d_2 loader;
	
	int startPosition;

	public AlbumPagerAdapter(FragmentManager fm, int pageCount, Context context, d_2 imageLoader, int startPosition)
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
