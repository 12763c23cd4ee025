/*
 * Shows the user's favorites as a grid that fills page by page through a support Loader, and lets
 * the user open, delete or clear them. Each load reads "start_offset" and "load_count" from its
 * bundle, and onLoadFinished appends the page to mFavoriteList. The adapter reads that same list
 * directly and asks for the next page when the last cell is bound. Returning from the detail
 * screen, deleting one item or clearing all of them each reload through onRefreshData after its
 * background task ends. The isBottomReached flag, taken from the finished loader, stops further
 * paging and decides whether the empty text shows.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;
import cn.com.lannotro.swiftmedia.sdk.model.ProductFavorite;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class FavoriteListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<ProductFavorite>> {
	/**
	 * A result arriving with this code makes onActivityResult reload the list.
	 */
	public static final int REQUEST_CODE_DETAIL = 1;

	private GridView mFavoriteListView;

	private View mProgressBar;
	private View mEmptyView;
	private int LOADER_ID = 101101;

	private FavoriteListAdapter mFavoriteListAdapter;

	/**
	 * Set after every finished load. It becomes true when the last fetch returned nothing or fewer
	 * items than requested, and while true onLoadMore does nothing.
	 */
	private boolean isBottomReached = false;

	private LocalCacheManager mLocalCacheManager;
	private ImageFetcher mImageFetcher;
	/**
	 * Built in onCreate as "_" + width + "_" + height in whole pixels and appended to every
	 * thumbnail path. For example, dimensions of 160 and 240 px give "_160_240".
	 */
	private String mThumbUriTail;

	/**
	 * The single backing list shared by the adapter, the click listeners and the load callbacks. A
	 * grid position is used directly as an index into it.
	 */
	private List<ProductFavorite> mFavoriteList = null;

	/**
	 * Holds the dialog of the current long press so that its delete button can dismiss it.
	 */
	private PureDialog pureDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		mProgressBar = findViewById(R.id.loading_bar);
		mEmptyView = findViewById(R.id.empty_text);

		findViewById(R.id.back_btn).setOnClickListener(mClickListener);
		findViewById(R.id.delete_btn).setOnClickListener(mClickListener);
		((TextView) findViewById(R.id.title)).setText(R.string.my_favorite);

		mFavoriteList = new ArrayList<ProductFavorite>();

		mFavoriteListView = (GridView) findViewById(R.id.grid_list);

		mFavoriteListAdapter = new FavoriteListAdapter(this);
		mFavoriteListView.setAdapter(mFavoriteListAdapter);

		mFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductFavorite productFavorite = mFavoriteList.get(position);
				Intent intent = new Intent(FavoriteListActivity.this, MediaDetailFragmentActivity.class);
				intent.putExtra("media_id", productFavorite.getProductId());
				// The detail screen can change favorites, so its result, whatever the result code,
				// triggers a full reload.
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
			}
		});
		mFavoriteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so the delete button's listener can still use it after this
				// method has returned.
				final ProductFavorite productFavorite = mFavoriteList.get(position);
				PureDialog.Builder builder = new PureDialog.Builder(FavoriteListActivity.this);
				View view1 = getLayoutInflater().inflate(R.layout.dialog_delete_item, null);
				view1.findViewById(R.id.dialog_delete_item).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After the removal task finishes, the anonymous override reloads the list
						// so the deleted cell disappears.
						pureDialog.dismiss();
						new DeleteFavoriteTask(FavoriteListActivity.this){
							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);
								onRefreshData();
							}
						}.execute(productFavorite.getId());
					}
				});
				builder.setView(view1).setTitle(R.string.my_favorite).setOnCancelListener(null);
				pureDialog = builder.create();
				pureDialog.show();
				// Returning true consumes the long press, so the ordinary item click does not fire
				// as well.
				return true;
			}
		});

		mLocalCacheManager = LocalCacheManager.getInstance();
		if (mLocalCacheManager != null) {
			mImageFetcher = mLocalCacheManager.getImageThumbFetcher();
		}
		// Without a thumbnail fetcher getView could not load images. In that case the cache is
		// initialised and the screen closes before any loader starts.
		if (mImageFetcher == null) {
			LocalCacheManager.init(getApplication());
			finish();
			return;
		}

		StringBuilder strBuilder = new StringBuilder();
		Resources resources = getResources();
		strBuilder.append("_")
				.append((int) resources.getDimension(R.dimen.watch_item_thumb_width_server))
				.append("_")
				.append((int) resources.getDimension(R.dimen.watch_item_thumb_height_server));
		mThumbUriTail = strBuilder.toString();

		// Restarted rather than reused: a recreated screen holds no items, so the list loads again
		// from its start.
		getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	@Override
	public void onLoadFinished(Loader<List<ProductFavorite>> listLoader, List<ProductFavorite> watchList) {
		showProgress(false);
		// This cast relies on onCreateLoader being the only source of loaders, and it always
		// builds a ProductFavoriteListLoader.
		isBottomReached = ((ProductFavoriteListLoader) listLoader).isBottomReached();
		if (watchList != null && watchList.size() > 0) {
			mFavoriteList.addAll(watchList);
			mEmptyView.setVisibility(View.GONE);
		} else {
			// An empty or null page shows the empty text only when the loader reports the bottom.
			// For example, 0 items against a requested 21 counts as the bottom.
			if (isBottomReached) {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}

		// Called on every path so the grid matches the list even when nothing was appended.
		mFavoriteListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<ProductFavorite>> arg0) {
		mFavoriteList.clear();
		mFavoriteListAdapter.notifyDataSetChanged();
	}

	@Override
	public Loader<List<ProductFavorite>> onCreateLoader(int id, Bundle bundle) {
		// Each restartLoader call creates a new loader, so the progress bar appears for every page
		// and every refresh.
		showProgress(true);
		return new ProductFavoriteListLoader(this, bundle);
	}

	/**
	 * Called by the adapter whenever the last cell is bound. The offset equals the current count,
	 * so with 21 items loaded it requests items 21 to 41.
	 */
	public void onLoadMore() {
		if (false == isBottomReached) {
			Bundle bundle = new Bundle();
			bundle.putInt("start_offset", mFavoriteList.size());
			bundle.putInt("load_count", 21);
			// Restarting replaces any running load with the new arguments. onLoadFinished then
			// appends the result to the existing items.
			getSupportLoaderManager().restartLoader(LOADER_ID, bundle, this);
		}
	}

	/**
	 * Reloads from the first item and asks for at least 21 items, or for as many as are shown now.
	 * Thirty-five shown items ask for 35, and ten ask for 21.
	 */
	public void onRefreshData() {
		Bundle bundle = new Bundle();
		bundle.putInt("start_offset", 0);
		int iDataListSize = mFavoriteList.size();
		if (iDataListSize < 21) {
			bundle.putInt("load_count", 21);
		} else {
			bundle.putInt("load_count", iDataListSize);
		}
		// The list is cleared before restarting because onLoadFinished only appends; without this
		// the refreshed page would duplicate the old items.
		mFavoriteList.clear();
		mFavoriteListAdapter.notifyDataSetChanged();
		getSupportLoaderManager().restartLoader(LOADER_ID, bundle, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_DETAIL:
			onRefreshData();
			break;
		}
	}

	private void showProgress(boolean isShow) {
		if (isShow) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties all favorites off the main thread while a progress dialog is shown. If the client
	 * manager or the favorites client is missing, nothing is removed but onPostExecute still runs.
	 */
	private static class ClearFavoriteTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private ProgressDialog mProgressDialog;

		public ClearFavoriteTask(Context context) {
			mContext = context;
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog = Utils.showProgress(mContext, false);
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			// onPreExecute always runs first, so the dialog exists here.
			mProgressDialog.dismiss();
		}
		@Override
		protected Void doInBackground(Void... params) {
			ClientManager cm = ClientManager.getInstance();
			if (cm != null) {
				ProductFavoriteClient favoriteClient = cm.getProductFavoriteClient();
				if (favoriteClient != null) {
					favoriteClient.emptyFavorites();
				}
			}
			return null;
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.delete_btn:
				// With nothing to clear, the user gets a toast and no confirmation dialog appears.
				if(mFavoriteList.size() <= 0) {
					Toast.makeText(FavoriteListActivity.this, R.string.empty_list_hint, Toast.LENGTH_SHORT).show();
					break;
				}
				PureDialog.Builder builder = new PureDialog.Builder(FavoriteListActivity.this);
				builder.setTitle(R.string.clear_all)
					.setMessage(R.string.clear_favorites)
					.setOnCancelListener(null)
					.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Once clearing has finished, the anonymous override reloads, which
							// leaves the grid empty and shows the empty text.
							new ClearFavoriteTask(FavoriteListActivity.this){
								@Override
								protected void onPostExecute(Void aVoid) {
									super.onPostExecute(aVoid);
									onRefreshData();
								}
							}.execute();
						}
			}).setNegativeButton(android.R.string.no, null);
				builder.create().show();
				break;
			}
		}
	};

	/**
	 * Fetches one page of favorites per instance. It returns null when the network check fails,
	 * the client manager is missing or the call throws.
	 */
	public static class ProductFavoriteListLoader extends AsyncDataLoader<ProductFavorite> {
		private static final String TAG = "ProductFavoriteListLoader";
		private Bundle mOptions;
		private List<ProductFavorite> mDataList;
		private Activity mActivity;

		public ProductFavoriteListLoader(Activity context, Bundle args) {
			super(context);
			mOptions = args;
			mActivity = context;
		}

		@Override
		public List<ProductFavorite> loadInBackground() {
			List<ProductFavorite> list = null;

			if (Utils.checkNetwork(mActivity)) {
				ClientManager clientManager = ClientManager.getInstance();
				if (clientManager != null) {
					ProductFavoriteClient favoriteClient = clientManager.getProductFavoriteClient();
					// These defaults apply when no bundle was given, as for the first load in
					// onCreate: offset 0 and 21 items.
					int startOffset = 0, loadCount = 21;
					if (mOptions != null) {
						startOffset = mOptions.getInt("start_offset", 0);
						loadCount = mOptions.getInt("load_count", 21);
					}
					try {
						// Any exception is logged, and mDataList keeps its prior value, which is
						// null for a freshly created loader.
						mDataList = favoriteClient.listFavorites(0, startOffset, loadCount);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					list = mDataList;
				}
			}

			return list;
		}

		/**
		 * Reports whether paging should stop. For example, with load_count 21, a result of 21
		 * items returns false and 15 items returns true; a null result also returns true.
		 */
		public boolean isBottomReached() {
			int loadCount = 21;
			if (mOptions != null) {
				loadCount = mOptions.getInt("load_count", 21);
			}

			if (null == mDataList || (null != mDataList && mDataList.size() < loadCount)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * A non-static inner class so that it can read the activity's mFavoriteList, mImageFetcher and
	 * mThumbUriTail.
	 */
	protected class FavoriteListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public FavoriteListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFavoriteList.size();
		}

		@Override
		public Object getItem(int i) {
			return mFavoriteList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, matching how the click listeners index
			// mFavoriteList.
			return i;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder;

			// Binding the last cell requests the next page. onLoadMore ignores the request once
			// the bottom is reached.
			if (index == mFavoriteList.size() - 1) {
				FavoriteListActivity.this.onLoadMore();
			}

			ProductFavorite productFavorite = mFavoriteList.get(index);

			// A recycled cell reuses the views stored in its tag instead of inflating the layout
			// and looking the views up again.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.image_cover, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
				viewHolder.name = (TextView) view.findViewById(R.id.textView);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			String title;
			// Favorites tied to an episode, meaning an episode id above 0, show the episode name;
			// all others show the product name.
			if(productFavorite.getEpisodeId() > 0) {
				title = productFavorite.getEpisodeName();
			} else {
				title = productFavorite.getProductName();
			}
			viewHolder.name.setText(title);
			mImageFetcher.loadImage(productFavorite.getThumbnailPath() + mThumbUriTail, viewHolder.imageView);
			return view;
		}
	}

	public static class ViewHolder {
		public ImageView imageView;

		public TextView name;

		public TextView info;
	}

	/**
	 * Removes the favorite records whose ids are passed to execute. Passing no ids does nothing.
	 */
	public static class DeleteFavoriteTask extends AsyncTask<Long, Void, Void> {
		private Activity mActivity;
		private ProgressDialog mProgressDialog;

		public DeleteFavoriteTask(Activity context) {
			mActivity = context;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown only while the activity is still alive, so
			// mProgressDialog can stay null.
			if (mActivity != null && !mActivity.isFinishing()) {
				mProgressDialog = Utils.showProgress(mActivity, false);
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The dialog is dismissed unless the activity is already destroyed, which removed its
			// window. If the activity was finishing in onPreExecute, no dialog was created.
			if (mProgressDialog != null && !mActivity.isDestroyed()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Long... params) {
			if (params != null && params.length > 0) {
				ClientManager cm = ClientManager.getInstance();
				if (cm != null) {
					ProductFavoriteClient favoriteClient = cm.getProductFavoriteClient();
					if (favoriteClient != null) {
						long[] recordids = new long[params.length];
						for (int i = 0; i < params.length; i++) {
							// Each boxed Long is unboxed into the primitive array that
							// removeFavorites takes.
							recordids[i] = params[i];
						}
						favoriteClient.removeFavorites(recordids);
					}
				}
			}
			return null;
		}
	}
}
