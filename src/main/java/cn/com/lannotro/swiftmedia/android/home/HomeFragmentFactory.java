/*
 * Builds the home screen: a pull-to-refresh list of content clusters, topped by a poster carousel
 * with a 16:9 aspect ratio. A refresh first fetches posters in a RefreshDataTask. It then restarts
 * a loader for the list contents, and the posters and clusters reach their adapters only when that
 * loader finishes. The poster list carries one extra page at each end so the pager can wrap
 * around. A main-thread handler advances the pager every ten seconds while the fragment is resumed
 * and not hidden.
 */
package cn.com.lannotro.swiftmedia.android.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.MainActivity;
import cn.com.lannotro.swiftmedia.android.main.AbstractFragmentFactory;
import cn.com.lannotro.swiftmedia.android.main.WatchListActivity;
import cn.com.lannotro.swiftmedia.android.search.SearchFragmentActivity;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PullToRefreshListView;
import cn.com.lannotro.swiftmedia.android.view.SeekIndexView;
import cn.com.lannotro.swiftmedia.sdk.model.PosterItem;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class HomeFragmentFactory extends AbstractFragmentFactory {
	@Override
	public Fragment newFragment() {
		return new HomeFragment();
	}

	public static class HomeFragment extends Fragment
			implements LoaderManager.LoaderCallbacks<List<Object>> {
		private static final String TAG = "HomeFragment";
		private static final int LOADER_ID = 0;
		private static final int POSTER_AUTO_SCROLL_TIME = 10000;
		private View mRootView;
		MainActivity mContext;
		PullToRefreshListView mListView;
		ViewPager mPosterPager;
		SeekIndexView mSeekIndexView;
		Handler mMainHandler;
		List<PosterItem> mPosterList = null;
		private PosterPagerAdapter mPosterPagerAdapter;
		private HomeClusterListAdapter mHomeClusterListAdapter;
		private TextView mEmptyText;
		private View mProgressBar;
		private View mPosterView;
		/**
		 * Advances the carousel one page and then reposts itself, so it keeps running until
		 * removeCallbacks stops it. With 5 list entries (real posters at pages 1 to 3), page 1
		 * goes to 2 and 2 goes to 3. Page 3 is not below 5 - 2, so it jumps back to page 1.
		 */
		Runnable mPosterScrollRunnable = new Runnable() {
			@Override
			public void run() {
				int currentIndex = mPosterPager.getCurrentItem();
				int iTotalPosterCount = mPosterList.size();
				if (currentIndex < iTotalPosterCount - 2) {
					mPosterPager.setCurrentItem(++currentIndex, false);
				} else {
					mPosterPager.setCurrentItem(1, false);
				}
				// Rescheduling here is what keeps the loop going; onPause and onHiddenChanged must
				// remove it.
				mMainHandler.postDelayed(this, POSTER_AUTO_SCROLL_TIME);
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			mContext = (MainActivity) getActivity();
			// The handler binds to the looper of the thread running onCreateView, which is the UI
			// thread, so the runnable may touch the pager.
			mMainHandler = new Handler();
			mRootView = inflater.inflate(R.layout.home, null);
			View logoView = mRootView.findViewById(R.id.title_logo);
			logoView.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.search_btn)
					.setOnClickListener(mOnClickListener);
			mRootView.findViewById(R.id.history_btn)
					.setOnClickListener(mOnClickListener);
			mListView = (PullToRefreshListView) mRootView
					.findViewById(R.id.data_list);
			mListView.setProgressIconVisibility(false);
			mPosterView = inflater.inflate(R.layout.home_poster, null);

			mPosterPager = (ViewPager) mPosterView.findViewById(R.id.pager);
			Display display = mContext.getWindowManager().getDefaultDisplay();
			int width = 0;
			if (Utils.hasIcecreamSandwich()) {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			} else {
				width = display.getWidth(); // Deprecated
			}
			// The pager height is 9/16 of the screen width, using integer division: a width of
			// 1080 gives 9720 / 16 = 607.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16,
					Gravity.CENTER);
			mPosterPager.setLayoutParams(layoutParams);
			// Must exist before setPoster installs the page listener, which reads its size.
			// RefreshDataTask refills this same list in place.
			mPosterList = new ArrayList<PosterItem>();
			setPoster();
			mListView.addHeaderView(mPosterView);
			// Index 0 is the poster header, so 1 is the first data row.
			mListView.setSelection(1); // Set data index not contain header
			mHomeClusterListAdapter = new HomeClusterListAdapter(mContext);
			mListView.setAdapter(mHomeClusterListAdapter);
			mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);
			mProgressBar = mRootView.findViewById(R.id.loading_bar);
			// The first load runs here, and each later load comes from pull-to-refresh.
			new RefreshDataTask(mContext).execute();
			mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Offline, the pull is only ended and the current data stays on screen.
					if (!Utils.checkNetwork(mContext)) {
						mListView.onRefreshComplete();
					} else {
						new RefreshDataTask(mContext).execute();
					}
				}
			});
			return mRootView;
		}

		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			// Removing first keeps at most one pending run of the runnable; without it, repeated
			// show events would stack up faster scrolling.
			mMainHandler.removeCallbacks(mPosterScrollRunnable);
			if (!hidden) {
				mMainHandler.postDelayed(mPosterScrollRunnable,
						POSTER_AUTO_SCROLL_TIME);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			mMainHandler.removeCallbacks(mPosterScrollRunnable);
		}

		@Override
		public void onResume() {
			super.onResume();
			mMainHandler.removeCallbacks(mPosterScrollRunnable);
			mMainHandler.postDelayed(mPosterScrollRunnable,
					POSTER_AUTO_SCROLL_TIME);
		}

		@Override
		public Loader<List<Object>> onCreateLoader(int id, Bundle bundle) {
			// The progress bar stays up until onLoadFinished hides it.
			showProgress(true);
			return new HomeContentsLoader(mContext);
		}

		@Override
		public void onLoadFinished(Loader<List<Object>> listLoader,
				List<Object> contents) {
			Log.d(TAG, "LoaderManager.onLoadFinished");
			showProgress(false);
			// mPosterList was already filled by RefreshDataTask before it restarted this loader,
			// so posters and clusters appear together.
			updatePoster(mPosterList);
			mHomeClusterListAdapter.setData(contents);
			// The empty text is shown when the loaded contents give the adapter no rows.
			if (mHomeClusterListAdapter.getCount() <= 0) {
				mEmptyText.setVisibility(View.VISIBLE);
			} else {
				mEmptyText.setVisibility(View.INVISIBLE);
			}
			mListView.onRefreshComplete();
		}

		@Override
		public void onLoaderReset(Loader<List<Object>> listLoader) {
			mHomeClusterListAdapter.setData(null);
		}

		public void setPoster() {
			mSeekIndexView = (SeekIndexView) mPosterView
					.findViewById(R.id.seekbar);
			mPosterPagerAdapter = new PosterPagerAdapter(getChildFragmentManager());
			mPosterPager.setAdapter(mPosterPagerAdapter);
			mPosterPager.setPageMargin((int) getResources().getDimension(R.dimen.main_poster_margin));
			// Keeps two pages on each side alive, so the edge pages are ready when the pager
			// wraps.
			mPosterPager.setOffscreenPageLimit(2);
			mPosterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// The count of real posters, leaving out the extra page at each end.
					int iSize = mPosterList.size() - 2;
					// Landing on the leading extra page jumps to the last real poster without
					// animation. With iSize 3 that is page 3, and seek point 2 is lit.
					if (position == 0) {
						mPosterPager.setCurrentItem(iSize, false);
						mSeekIndexView.updateSeekPoints(0, iSize - 1, iSize);
					} else if (position == mPosterList.size() - 1) {
						mPosterPager.setCurrentItem(1, false);
						mSeekIndexView.updateSeekPoints(0, 0, iSize);
					} else {
						// Maps a pager page to a zero-based seek point. With iSize 3, page 2
						// lights point 1.
						mSeekIndexView.updateSeekPoints(0,
								(position - 1) % iSize, iSize);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {};
			});
		}

		public void updatePoster(List<PosterItem> posterList) {
			if (posterList != null && posterList.size() > 0) {
				// Brings the number of seek points to the real poster count, adding at the end or
				// removing from the front.
				int iCount = mSeekIndexView.getChildCount();
				int iSize = posterList.size() - 2;
				if (iCount < iSize) {
					for (int i = iCount; i < iSize; i++) {
						mSeekIndexView.addSeekPoint(i);
					}
				} else if (iCount > iSize) {
					for (int i = iCount; i > iSize; i--) {
						mSeekIndexView.removeSeekPoint(0);
					}
				}
				mSeekIndexView.updateSeekPoints(0, 0, iSize);
				mPosterPagerAdapter.setItems(posterList);
				// Starts on page 1, the first real poster, not on the leading extra page.
				mPosterPager.setCurrentItem(1, false);
			}
		}

		private void showProgress(boolean show) {
			if (show) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		public class RefreshDataTask extends GetPosterTask {
			public RefreshDataTask(Activity activity) {
				super(activity);
			}

			@Override
			protected void onPostExecute(List<PosterItem> contents) {
				Log.d(TAG, "RefreshDataTask.onPostExecute");
				// Fills the list shared with the fragment in place. A null result leaves it empty,
				// so updatePoster later does nothing.
				mPosterList.clear();
				if (contents != null) {
					mPosterList.addAll(contents);
				}
				// The task can finish after the fragment is detached, and the loader manager must
				// not be used then.
				if(isAdded()) {
					getLoaderManager().restartLoader(LOADER_ID, null,
							HomeFragment.this);
				}
			}

			@Override
			protected void onPreExecute() {
				Log.d(TAG, "RefreshDataTask.onPreExecute");
				// Clears the list, posters and seek points before the fetch, so stale content is
				// not shown during a reload.
				mHomeClusterListAdapter.setData(null);
				mPosterPagerAdapter.setItems(null);
				mSeekIndexView.removeAllViews();
			}
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.search_btn:
						mContext.startActivity(new Intent(mContext, SearchFragmentActivity.class));
						break;
					case R.id.history_btn:
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
						// A missing or empty token opens login with request code 1 instead of the
						// watch list.
						String token = preferences.getString("account_token", "");
						if (TextUtils.isEmpty(token)) {
							mContext.startActivityForResult(new Intent(mContext, LoginActivity.class), 1);
						} else {
							mContext.startActivity(new Intent(mContext, WatchListActivity.class));
						}
						break;
				}
			}
		};
	}
}
