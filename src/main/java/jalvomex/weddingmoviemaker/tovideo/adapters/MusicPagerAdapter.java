/*
 * Supplies the pages of a music picker. Every page is built by the same branch: an online list
 * when pageType is 0, and a device list for any other value. The caller fixes the page count.
 */
package jalvomex.weddingmoviemaker.tovideo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import jalvomex.weddingmoviemaker.tovideo.album.OnlineMusicFragment;
import jalvomex.weddingmoviemaker.tovideo.album.DeviceMusicFragment;

public class MusicPagerAdapter extends FragmentStatePagerAdapter {
	Context context;
	int pageType = 0;
	int pageCount;

	public MusicPagerAdapter(FragmentManager fm, int pageCount, Context context,
			int pageType) {
		super(fm);
		this.context = context;
		this.pageType = pageType;
		this.pageCount = pageCount;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment f;

		// A fresh fragment is built on every call, and nothing is cached per position.
		if (pageType == 0)
			f = new OnlineMusicFragment(context);
		else
			f = new DeviceMusicFragment(context);
		return f;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager drop and rebuild every page whenever
		// notifyDataSetChanged is called.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public int getCount() {

		return pageCount;
	}
}
