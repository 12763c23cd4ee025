/*
 * Pages through poster images, making one image fragment per PosterItem from its own copy of the
 * list. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds every
 * page.
 */
package cn.com.lannotro.swiftmedia.android.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.lannotro.swiftmedia.android.main.SimpleImageFragmentFactory;
import cn.com.lannotro.swiftmedia.sdk.model.PosterItem;

import java.util.ArrayList;
import java.util.List;

public class PosterPagerAdapter extends FragmentStatePagerAdapter {
	private List<PosterItem> mPosterList = new ArrayList<PosterItem>();

	public PosterPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public PosterPagerAdapter(FragmentManager fm, List<PosterItem> list) {
		super(fm);
		if (list != null) {
			mPosterList.addAll(list);
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Position indexes straight into the list, so it must lie in 0 to getCount() - 1.
		return SimpleImageFragmentFactory.newInstance(mPosterList.get(position));
	}

	@Override
	public int getCount() {
		return mPosterList.size();
	}

	/**
	 * Copies the given items into its own list; null clears the pager.
	 */
	public void setItems(List<PosterItem> list) {
		mPosterList.clear();
		if (list != null) {
			mPosterList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as stale, so pages from the previous list are
		// not kept after setItems.
		return POSITION_NONE;
	}
}
