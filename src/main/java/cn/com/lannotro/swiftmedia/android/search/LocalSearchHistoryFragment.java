/*
 * Lists saved search terms from the content provider's search history through a CursorLoader and a
 * CursorAdapter. The progress bar shows from loader creation until the cursor arrives, and the
 * "clear" footer is visible only when there are rows. Tapping a term runs the search again through
 * the hosting SearchFragmentActivity. A row's delete button removes the entries with that row's
 * search time, and the footer deletes the whole history.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.SwiftMediaContentProvider;

import ph.com.smart.viewstream.R;

public class LocalSearchHistoryFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>
{
	private FragmentActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private SearchHistoryAdapter mAdapter;
	private View mClearTextView;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mActivity = getActivity();
		mLayoutInflater = inflater;

		View rootView = inflater.inflate(R.layout.search_local_history, null);
		mProgressBar = rootView.findViewById(R.id.loading_bar);
		ListView listView = (ListView) rootView.findViewById(R.id.data_list);

		mClearTextView = inflater.inflate(R.layout.item_clear, null);
		mClearTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null selection deletes every history row.
				mActivity.getContentResolver().delete(
						SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI, null, null);
			}
		});

		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(mClearTextView);

		// Starts with no cursor; onLoadFinished supplies one later.
		mAdapter = new SearchHistoryAdapter(mActivity, null, true);
		listView.setAdapter(mAdapter);

		if (isAdded())
		{
			// Loader id 0 with no arguments; this fragment's callbacks create and receive the
			// cursor.
			getLoaderManager().initLoader(0, null, this);
		}
		return rootView;
	}

	/**
	 * CursorAdapter requires the "_id" column to be present in the cursor.
	 */
	static final String[] search_projection = { "_id",
			"search_name", "search_time" };

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		showProgress(true);
		Uri baseUri = SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI;
		return new CursorLoader(mActivity, baseUri, search_projection, null,
				null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		showProgress(false);
		if (null != data && data.getCount() > 0)
		{
			mClearTextView.setVisibility(View.VISIBLE);
		} else
		{
			// INVISIBLE keeps the footer's space in the list rather than removing it.
			mClearTextView.setVisibility(View.INVISIBLE);
		}
		// swapCursor leaves the old cursor open, because the loader owns and closes the cursors it
		// delivers.
		mAdapter.swapCursor(data);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	private void showProgress(boolean show)
	{
		if (show)
		{
			mProgressBar.setVisibility(View.VISIBLE);
		} else
		{
			mProgressBar.setVisibility(View.GONE);
		}
	}

	protected class SearchHistoryAdapter extends CursorAdapter
	{
		private Context mContext;

		public SearchHistoryAdapter(Context context, Cursor c,
				boolean autoRequery)
		{
			super(context, c, autoRequery);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
		{
			// Falls back to the adapter's context if newView runs before onCreateView has set the
			// inflater.
			if (null == mLayoutInflater)
			{
				mLayoutInflater = LayoutInflater.from(mContext);
			}
			View view = mLayoutInflater
					.inflate(R.layout.item_search_local, null);
			return view;
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor)
		{
			TextView nameView = (TextView) view.findViewById(R.id.name);
			// Captured as a final value because the cursor moves to other rows after binding, and
			// the listener must keep this row's term.
			final String searchKey = cursor.getString(cursor
					.getColumnIndex("search_name"));
			nameView.setText(searchKey);
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SearchFragmentActivity) mActivity).startSearch(searchKey,
							false);
				}
			});

			final String searchTime = cursor.getString(cursor
					.getColumnIndex("search_time"));
			view.findViewById(R.id.delete).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Builds "search_time = ?" with the time passed as a bound argument,
							// so every row with that exact time is deleted.
							StringBuilder strBuilder = new StringBuilder();
							strBuilder.append("search_time")
									.append(" = ?");
							String where = strBuilder.toString();
							mActivity.getContentResolver().delete(
									SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI, where,
									new String[] { searchTime });
						}
					});
		}
	}
}
