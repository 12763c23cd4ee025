/*
 * Shows the user's watch history as a list that is fetched over the network one page at a time,
 * and lets the user open an item's detail, delete a single item or clear the whole history. Each
 * load goes through restartLoader with a Bundle of offset and count. onCreateLoader builds a
 * WatchRecordListLoader, whose loadInBackground asks the WatchlistClient for records.
 * onLoadFinished appends them to mWatchList and reads whether the end was reached, and the adapter
 * draws rows from mWatchList. Binding the last row asks for the next page, while deletes, clears
 * and returns from detail call onRefreshData to reload from the start. The ImageFetcher is taken
 * from LocalCacheManager, set to this screen's thumbnail size and placeholder in onCreate, and put
 * back as it was in onDestroy.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;
import cn.com.lannotro.swiftmedia.sdk.client.WatchlistClient;
import cn.com.lannotro.swiftmedia.sdk.model.WatchRecord;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class WatchListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<WatchRecord>> {
    private static final String TAG = "WatchListActivity";
    /**
     * Every page request and refresh restarts the loader under this one id instead of adding a new
     * loader.
     */
    private int LOADER_ID = 101101;
    private View mEmptyView, mProgressBar;
    /**
     * Set from the loader after each load, and once true it stops onLoadMore from asking for more
     * pages.
     */
    private boolean isBottomReached = false;
    /**
     * Holds the records of every loaded page in display order; the adapter and both item listeners
     * index straight into it by list position.
     */
    private List<WatchRecord> mWatchList = null;
    private WatchHistoryAdapter mWatchHistoryAdapter;
    static final String[] watch_projection = {"_id", "product_id",
            "category", "title", "thumbnail_path", "watched_length",
            "episode_index", "episode_id"};
    public static final int REQUEST_CODE_DETAIL = 1;
    private ImageFetcher mImageFetcher;
    /**
     * The fetcher's placeholder and size as they were before this screen changed them, kept so
     * onDestroy can put them back.
     */
    private Bitmap mPreviousBitmap = null;
    private int mPreviousFetcherWidth = 0;
    private int mPreviousFetcherHeight = 0;

    /**
     * Suffix "_<width>_<height>" added to each thumbnail path; for example, server dimensions of
     * 160 and 90 give "_160_90".
     */
    private String mThumbUriTail;

    /**
     * Keeps the long-press dialog reachable so the delete button inside it can dismiss it.
     */
    private PureDialog pureDialog = null;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    return;
                case R.id.delete_btn:
                    // The confirm dialog only appears once at least one record is loaded; with
                    // none, a toast is shown instead.
                    if (mWatchList.size() > 0) {
                        PureDialog.Builder builder = new PureDialog.Builder(
                                WatchListActivity.this);
                        builder.setTitle(R.string.clear_all)
                                .setMessage(R.string.clear_watch_history)
                                .setOnCancelListener(null)
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Once the server-side clear finishes, the reload
                                                // finds no records and the empty view is shown.
                                                new ClearWatchRecordTask(
                                                        WatchListActivity.this) {
                                                    @Override
                                                    protected void onPostExecute(
                                                            Void result) {
                                                        super.onPostExecute(result);
                                                        onRefreshData();
                                                    }
                                                }.execute();
                                            }
                                        }).setNegativeButton(
                                        android.R.string.no, null);
                        builder.create().show();
                    } else {
                        // Empty watch history
                        Toast.makeText(WatchListActivity.this,
                                R.string.empty_list_hint, Toast.LENGTH_SHORT)
                                .show();
                    }
                    return;

                default:
                    return;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_history);

        mProgressBar = findViewById(R.id.loading_bar);
        mEmptyView = findViewById(R.id.empty_text);
        findViewById(R.id.back_btn).setOnClickListener(mClickListener);
        findViewById(R.id.delete_btn).setOnClickListener(mClickListener);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(R.string.my_watch_list);

        mWatchList = new ArrayList<>();
        ListView mListView = (ListView) findViewById(R.id.data_list);
        mWatchHistoryAdapter = new WatchHistoryAdapter(this);
        mListView.setAdapter(mWatchHistoryAdapter);

        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    /**
                     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
                     *      android.view.View, int, long)
                     */
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        final WatchRecord watchRecord = mWatchList.get(position);
                        Intent intent = new Intent(WatchListActivity.this,
                                MediaDetailFragmentActivity.class);
                        intent.putExtra("media_id", watchRecord.getProductId());
                        intent.putExtra("episode_id", watchRecord.getEpisodeId());
                        intent.putExtra("episode_sequence",
                                watchRecord.getSequence());
                        // onActivityResult refreshes the list for this request code whatever
                        // result the detail screen returns.
                        startActivityForResult(intent, REQUEST_CODE_DETAIL);
                    }
                });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final WatchRecord watchRecord = mWatchList.get(position);
                PureDialog.Builder builder = new PureDialog.Builder(WatchListActivity.this);
                View deleteItemView = getLayoutInflater().inflate(R.layout.dialog_delete_item, null);
                deleteItemView.findViewById(R.id.dialog_delete_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the delete starts, so only the task's
                        // progress dialog stays on screen.
                        WatchListActivity.this.pureDialog.dismiss();
                        new DeleteWatchRecordTask(WatchListActivity.this) {
                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                onRefreshData();
                            }
                        }.execute(watchRecord.getId());
                    }
                });
                builder.setView(deleteItemView)
                        .setTitle(R.string.my_watch_list)
                        .setOnCancelListener(null);
                WatchListActivity.this.pureDialog = builder.create();
                WatchListActivity.this.pureDialog.show();
                return true;
            }

        });

        LocalCacheManager cache = LocalCacheManager.getInstance();
        if (null != cache) {
            mImageFetcher = cache.getImageThumbFetcher();
        }
        // Without a fetcher the cache is initialised and the screen closes at once, so the user
        // has to open it again; onDestroy still runs and has to handle the null fetcher.
        if (null == mImageFetcher) {
            LocalCacheManager.init(getApplication());
            finish();
            return;
        }

        StringBuilder sb = new StringBuilder();
        Resources res = getResources();
        // Floating-point dimensions are cut down to whole pixels, so 160.7 becomes 160 in the
        // suffix.
        sb.append("_").append(
                (int) res.getDimension(R.dimen.watch_item_thumb_width_server))
                .append("_")
                .append((int) res
                        .getDimension(R.dimen.watch_item_thumb_height_server));
        mThumbUriTail = sb.toString();
        // Saving must come before setImageSize and setLoadingImage overwrite these values on the
        // shared fetcher.
        mPreviousBitmap = mImageFetcher.getLoadingImage();
        mPreviousFetcherWidth = mImageFetcher.getImageWidth();
        mPreviousFetcherHeight = mImageFetcher.getImageHeight();
        mImageFetcher.setImageSize(
                (int) res.getDimension(R.dimen.watch_item_thumb_width),
                (int) res.getDimension(R.dimen.watch_item_thumb_height));
        mImageFetcher.setLoadingImage(R.drawable.default_img_16_9);

        // Restarted rather than reused: a recreated screen holds no items, so the list loads again
        // from its start.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     *      android.os.Bundle)
     */
    @Override
    public Loader<List<WatchRecord>> onCreateLoader(int id, Bundle args) {
        // The spinner also shows for every later page and refresh, not just the first load.
        showProgress(true);
        return new WatchRecordListLoader(WatchListActivity.this, args);
    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader,
     *      java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<List<WatchRecord>> loader,
                               List<WatchRecord> data) {
        showProgress(false);
        WatchRecordListLoader watchRecordListLoader = (WatchRecordListLoader) loader;
        // Read before the data is checked, so an empty, null or failed page also stops further
        // paging.
        isBottomReached = watchRecordListLoader.isBottomReached();
        if (null != data && data.size() > 0) {
            // Pages are appended rather than replacing the list; onRefreshData clears the list
            // first so a reload does not repeat rows.
            mWatchList.addAll(data);
            mEmptyView.setVisibility(View.GONE);
        } else {
            // A failed first load returns null data and leaves the loader's list null, so
            // isBottomReached is true and the empty view appears, just as for an empty history.
            if (isBottomReached && mWatchList.size() <= 0) {
                // Empty data set
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }

        ((WatchHistoryAdapter) mWatchHistoryAdapter).notifyDataSetChanged();
    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<List<WatchRecord>> loader) {
        // Drops the rows when the loader's data is reset so the adapter never shows records it no
        // longer backs.
        mWatchList.clear();
        ((WatchHistoryAdapter) mWatchHistoryAdapter).notifyDataSetChanged();
    }

    protected class WatchHistoryAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public WatchHistoryAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return mWatchList.size();
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            return mWatchList.get(position);
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            // The row position doubles as the id, so the id the list passes to the click listeners
            // is the same index as position.
            return position;
        }

        /**
         * @see android.widget.Adapter#getView(int, View, ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding the final row is the trigger for paging; onLoadMore does nothing once the
            // end is reached.
            if (position == mWatchList.size() - 1) {
                onLoadMore();
            }
            ViewHolder holder = null;
            WatchRecord watchRecord = mWatchList.get(position);
            String title;

            if (convertView == null) {
                convertView = mLayoutInflater
                        .inflate(R.layout.item_watch_list, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.thumbnail);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            watchRecord.getEpisodeId();
            // The episode name is shown when present; otherwise the product name is used.
            title = watchRecord.getEpisodeName();
            if (TextUtils.isEmpty(title)) {
                title = watchRecord.getProductName();
            }
            holder.name.setText(title);
            Resources resources = mContext.getResources();
            // Runtime is multiplied by 60 before formatting, so a runtime of 45 is passed as 2700,
            // while played time is passed as it is.
            holder.info.setText(resources.getString(R.string.watch_length,
                    Utils.stringForTimeSecond(watchRecord.getPlayedTime()),
                    Utils.stringForTimeSecond(60L * watchRecord.getRuntime())));

            // String.valueOf turns a null path into the text "null", so the fetcher is still
            // called with a non-null key.
            StringBuilder sBuilder = new StringBuilder(String.valueOf(watchRecord
                    .getThumbnailPath()));
            sBuilder.append(mThumbUriTail);
            String watchItemThumbnail = sBuilder.toString();
            Log.i(TAG, title + " ," + "watchItemThumbnail:"
                    + watchItemThumbnail);
            mImageFetcher.loadImage(watchItemThumbnail, holder.imageView);
            return convertView;
        }

    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView name;
        public TextView info;
    }

    /**
     * A new instance is built for each page request, and the Bundle it receives decides which
     * slice of the history it fetches.
     */
    public static class WatchRecordListLoader extends
            AsyncDataLoader<WatchRecord> {
        private List<WatchRecord> mDataList;
        private static final String TAG = "WatchRecordListLoader";
        private Bundle mOptions;
        private Activity mActivity;

        public WatchRecordListLoader(Activity context, Bundle args) {
            super(context);
            mOptions = args;
            mActivity = context;
        }

        /**
         * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
         */
        @Override
        public List<WatchRecord> loadInBackground() {
            List<WatchRecord> data = null;
            if (Utils.checkNetwork(mActivity)) {
                ClientManager cm = ClientManager.getInstance();
                if (null != cm) {
                    WatchlistClient watchListClient = cm.getWatchListClient();
                    // The first load from onCreate passes no Bundle, so it starts at offset 0 and
                    // asks for 21 records.
                    int startOffset = 0;
                    int loadCount = 21;
                    if (null != mOptions) {
                        startOffset = mOptions.getInt("start_offset", 0);
                        loadCount = mOptions.getInt("load_count", 21);
                    }
                    // Any exception from the client is logged and not rethrown; mDataList then
                    // keeps its last value, which is null on a fresh loader.
                    try {
                        mDataList = watchListClient.listWatchRecords(
                                startOffset, loadCount);
                        if (mDataList != null) {
                            Log.i(TAG, mDataList.toString());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    // Stays null when there is no network or no ClientManager, which
                    // onLoadFinished treats as a result with no records.
                    data = mDataList;
                }
            }
            return data;
        }

        /**
         * A page shorter than the requested count marks the end; with a count of 21, 15 records
         * returns true but 21 records returns false, so a history of exactly 21 needs one more
         * request that comes back empty or null.
         */
        public boolean isBottomReached() {
            int loadCount = 21;
            if (null != mOptions) {
                loadCount = mOptions.getInt("load_count", 21);
            }
            return (null == mDataList
                    || (null != mDataList && mDataList.size() < loadCount));
        }
    }

    /**
     * The next page starts right after the rows already held; with 21 loaded, it asks for offset
     * 21 and count 21.
     */
    public void onLoadMore() {
        if (!isBottomReached) {
            Bundle args = new Bundle();
            args.putInt("start_offset", mWatchList.size());
            args.putInt("load_count", 21);
            getSupportLoaderManager().restartLoader(LOADER_ID, args, this);
        }
    }

    /**
     * Reloads from offset 0 while keeping about as many rows as were shown: with 50 loaded it asks
     * for 50, and with fewer than 21 it asks for 21. Later pages go back to 21 at a time.
     */
    public void onRefreshData() {
        Bundle args = new Bundle();
        args.putInt("start_offset", 0);
        int currentSize = mWatchList.size();
        if (currentSize < 21) {
            args.putInt("load_count", 21);
        } else {
            args.putInt("load_count", currentSize);
        }
        // The list must be emptied and the adapter told before restarting, because onLoadFinished
        // appends to whatever mWatchList still holds.
        mWatchList.clear();
        ((WatchHistoryAdapter) mWatchHistoryAdapter).notifyDataSetChanged();
        getSupportLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    @Override
    protected void onDestroy() {
        // The fetcher may be missing when onCreate finished early
        if (mImageFetcher != null) {
            // Puts back the size and placeholder saved in onCreate, so other users of the shared
            // fetcher get their own settings again.
            mImageFetcher.setImageSize(mPreviousFetcherWidth,
                    mPreviousFetcherHeight);
            mImageFetcher.setLoadingImage(mPreviousBitmap);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from the detail screen trigger a reload.
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                onRefreshData();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the loading bar; called with true when a loader is created and with false when it
     * delivers.
     */
    private void showProgress(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the whole history on the server in the background, with a progress dialog shown from
     * onPreExecute until onPostExecute; the click handler's subclass calls super first so the
     * dialog is gone before the list reloads.
     */
    private static class ClearWatchRecordTask extends
            AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private Context mContext;

        public ClearWatchRecordTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = Utils.showProgress(mContext, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ClientManager cm = ClientManager.getInstance();
            if (null != cm) {
                // Nothing is sent when either the ClientManager or its watchlist client is
                // missing, and onPostExecute still runs.
                WatchlistClient watchlistClient = cm.getWatchListClient();
                if (null != watchlistClient) {
                    watchlistClient.emptyWatchRecords();
                }
            }
            return null;
        }
    }

    /**
     * Removes the records whose ids are passed to execute, showing a progress dialog while the
     * request runs.
     */
    private static class DeleteWatchRecordTask extends
            AsyncTask<Long, Void, Void> {
        private ProgressDialog mProgressDialog;
        private Context mContext;

        public DeleteWatchRecordTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = Utils.showProgress(mContext, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Long... params) {
            // Called with no ids, the task sends nothing but still dismisses its dialog.
            if (null != params && params.length > 0) {
                ClientManager cm = ClientManager.getInstance();
                if (null != cm) {
                    WatchlistClient watchlistClient = cm.getWatchListClient();
                    if (null != watchlistClient) {
                        // Copies the boxed Long parameters into the primitive array that
                        // removeWatchRecords takes.
                        long[] recordids = new long[params.length];
                        for (int i = 0; i < params.length; i++) {
                            recordids[i] = params[i];
                        }
                        watchlistClient.removeWatchRecords(recordids);
                    }
                }
            }
            return null;
        }
    }
}
