/*
 * Shows a list of strings in a ListView and fills it from a background loader that starts when the
 * view is created. The progress view is shown when a new loader is created and hidden when its
 * result arrives. The adapter adds each delivered result to what it already holds and clears it
 * when the loader is reset. The loader here always yields the same fixed list of twenty strings.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.main.AsyncDataLoader;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class MostSearchedFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<String>> {
	/**
	 * Identifies this loader within the fragment's LoaderManager, so initLoader with the same id
	 * reuses an existing loader instead of creating a new one.
	 */
	private static final int LOADER_ID = 101010;
	private MostSearchedAdapter mMostSearchedAdapter;
	/**
	 * Kept for the adapter's getView, so it is only valid once onCreateView has run.
	 */
	private LayoutInflater mLayoutInflater = null;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// With a null parent, layout params declared on the layout's root element are not applied
		// to the returned view.
		View rootView = inflater.inflate(R.layout.search_most_searched, null);
		mProgressBar = rootView.findViewById(R.id.loading_bar);
		ListView listView = (ListView) rootView.findViewById(R.id.data_list);
		mMostSearchedAdapter = new MostSearchedAdapter();
		listView.setAdapter(mMostSearchedAdapter);
		// getLoaderManager needs the fragment attached to an activity.
		if (isAdded()) {
			// Calls onCreateLoader only if no loader with this id exists yet; a reused loader may
			// deliver its cached result straight to onLoadFinished without the progress view being
			// shown.
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
		return rootView;
	}

	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		showProgress(true);
		return new MostSearchedLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<String>> arg0, List<String> arg1) {
		this.showProgress(false);
		// Appends rather than replaces, so each delivery adds to the rows already listed; a null
		// result leaves the list as it is.
		mMostSearchedAdapter.addDataList(arg1);
	}

	@Override
	public void onLoaderReset(Loader<List<String>> arg0) {
		// Empties the list so no rows refer to data from the reset loader.
		mMostSearchedAdapter.setData(null);
	}

	protected class MostSearchedAdapter extends BaseAdapter {

		private List<String> mDataList = new ArrayList<String>();

		public MostSearchedAdapter() {

		}

		/**
		 * Null input is ignored without a redraw; otherwise the items are appended after the
		 * current ones.
		 */
		public void addDataList(List<String> dataList) {
			if (dataList != null) {
				mDataList.addAll(dataList);
				notifyDataSetChanged();
			}
		}

		/**
		 * Replaces the contents, and a null argument leaves the list empty; the view is redrawn in
		 * both cases.
		 */
		public void setData(List<String> dataList) {
			mDataList.clear();
			if (dataList != null) {
				mDataList.addAll(dataList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int index) {
			return mDataList.get(index);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one and only inflates a new row
			// otherwise.
			if (contentView == null) {
				contentView = mLayoutInflater.inflate(
						R.layout.item_most_searched, null);
			}
			TextView textView = (TextView) contentView.findViewById(R.id.name);
			textView.setText(mDataList.get(index));
			return contentView;
		}
	}

	public static class MostSearchedLoader extends AsyncDataLoader<String> {

		/**
		 * The loader keeps this list, and addData appends to it on every call, so a second load on
		 * the same instance returns forty entries.
		 */
		private List<String> mDataList = new ArrayList<String>();

		public MostSearchedLoader(Context context) {
			super(context);
		}

		@Override
		public List<String> loadInBackground() {
			addData();
			return mDataList;
		}

		protected void addData() {
			mDataList.add("11111111111111111");
			mDataList.add("aaaaaaaaaaaaaaaaa");
			mDataList.add("22222222222222222");
			mDataList.add("bbbbbbbbbbbbbbbbb");
			mDataList.add("33333333333333333");
			mDataList.add("ccccccccccccccccc");
			mDataList.add("44444444444444444");
			mDataList.add("ddddddddddddddddd");
			mDataList.add("55555555555555555");
			mDataList.add("eeeeeeeeeeeeeeeee");
			mDataList.add("66666666666666666");
			mDataList.add("fffffffffffffffff");
			mDataList.add("ggggggggggggggggg");
			mDataList.add("hhhhhhhhhhhhhhhhh");
			mDataList.add("77777777777777777");
			mDataList.add("88888888888888888");
			mDataList.add("99999999999999999");
			mDataList.add("JJJJJJJJJJJJJJJJJ");
			mDataList.add("00000000000000000");
			mDataList.add("KKKKKKKKKKKKKKKKK");
		}
	}

	/**
	 * Relies on mProgressBar having been found in onCreateView.
	 */
	private void showProgress(boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
