/*
 * Shows a channel's products in a paged grid, with popups that switch the channel or the category.
 * onCreateView builds the views, then runs a GetCategoryListTask whose listener starts the product
 * loader for the chosen channel and first category. Later changes come from three places: the
 * popup click handler, refreshCategory (called from outside), and onHiddenChanged, which acts on
 * the flags that refreshCategory sets. Each change restarts the single ListContentLoader with
 * channel and category ids. The grid adapter asks for the next page whenever its last cell is
 * bound, until the loader reports the bottom.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.home.HomeClusterListAdapter;
import cn.com.lannotro.swiftmedia.android.main.PopupItem;
import cn.com.lannotro.swiftmedia.android.main.WatchListActivity;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.search.SearchFragmentActivity;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.view.PopupArrowWindow;
import cn.com.lannotro.swiftmedia.sdk.model.CategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ph.com.smart.viewstream.R;

public class CategoryFragment extends Fragment implements
        CategoryFragmentInterface, LoaderManager.LoaderCallbacks<List<Product>> {
    private static final String TAG = "CategoryFragment";

    /**
     * The one loader id this fragment uses; initLoader and restartLoader both target it, so a new
     * request replaces the earlier one instead of running beside it.
     */
    private static final int LOADER_ID = 1020;

    private Activity mActivity;

    private View mRootView;

    private LayoutInflater mLayoutInflater;

    private PopupWindow mPopupWindow;

    private View mMainCategoryParentView;
    private View mSortTypeParentView;

    private TextView mMainCategoryView;
    private TextView mSortTypeButton;
    private ImageView mSubCategoryImageView;

    private ContentAdapter mContentAdapter;

    private TextView mEmptyText;

    /**
     * Size suffix appended to each thumbnail path, built as "_width_height" from dimension
     * resources in onCreateView; for a width of 200 px and a height of 300 px it is "_200_300".
     */
    private String mThumbUriTail = "";

    private ImageFetcher mImageFetcher;

    private List<ChannelItem> mChannelList = null;
    private List<CategoryItem> mCategoryList = null;

    private ChannelItem mCurrentChannel = null;
    private CategoryItem mCurrentCategory = null;

    /**
     * Copied from the loader after each page; once true, onLoadMore stops requesting further pages
     * until a reload.
     */
    private boolean isBottomReached = false;

    /**
     * Set by refreshCategory and cleared by onHiddenChanged: this one asks only for a product
     * reload, while mNeedRefreshTag asks for the category list to be fetched again first.
     */
    private boolean mNeedRefreshData = false;
    private boolean mNeedRefreshTag = false;

    private boolean mLockLoadType = false;

    private GetCategoryListTask mGetCategoryListTask = null;

    /**
     * Shared listener for category refetches after a channel change, including the one from
     * onHiddenChanged; it always resets the category to the first entry of the new list, or null
     * when the list is null or empty, before reloading products.
     */
    private GetCategoryListTask.OnGetCategoryListListener onGetCategoryListListener = new GetCategoryListTask.OnGetCategoryListListener() {

        @Override
        public void onGetCompleted(List<CategoryItem> categoryList) {
            mCurrentCategory = null;
            mCategoryList = categoryList;
            if (null != mCategoryList && mCategoryList.size() > 0) {
                mCurrentCategory =  mCategoryList.get(0);
            }
            onRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and activity are kept in fields because the adapter, the popup builders and
        // the click handlers all reuse them after this method returns.
        mActivity = getActivity();
        mLayoutInflater = inflater;

        LocalCacheManager localCacheManager = LocalCacheManager.getInstance();
        if (localCacheManager != null) {
            mImageFetcher = localCacheManager.getImageThumbFetcher();
        }

        StringBuilder strBuilder = new StringBuilder();

        Resources resources = this.getResources();
        // The dimensions are cast to int, dropping any fraction, so the suffix always holds whole
        // pixel counts.
        strBuilder.append("_").append((int) resources.getDimension(R.dimen.thumb_width_for_server)).append("_")
                .append((int) resources.getDimension(R.dimen.thumb_height_for_server));
        mThumbUriTail = strBuilder.toString();

        mRootView = inflater.inflate(R.layout.category, null);

        setUI();

        // A "channel" argument preselects the channel; without it the channel is picked from the
        // fetched list in onPostExecute below.
        Bundle arguments = getArguments();
        if(null != arguments) {
            mCurrentChannel = (ChannelItem) arguments.getSerializable("channel");
        }

        // First-load listener: unlike onGetCategoryListListener it calls initLoader, which reuses
        // a loader that already exists under LOADER_ID, and it does nothing when no channel could
        // be chosen.
        GetCategoryListTask.OnGetCategoryListListener listener = new GetCategoryListTask.OnGetCategoryListListener() {

            @Override
            public void onGetCompleted(List<CategoryItem> categoryItemList) {
                mCategoryList = categoryItemList;
                if (null != mCurrentChannel) {
                    mMainCategoryView.setText(mCurrentChannel.getName());

                    Bundle args = new Bundle();
                    args.putLong("channel_id", mCurrentChannel.getChannelId());

                    if (null != mCategoryList && mCategoryList.size() > 0) {
                        mCurrentCategory =  mCategoryList.get(0);
                    }

                    if (null != mCurrentCategory) {
                        args.putLong("category_id", mCurrentCategory.getCategoryId());
                    }
                    // Skips the load when the fragment is no longer attached by the time the task
                    // finishes, since getLoaderManager needs an attached fragment.
                    if (isAdded()) {
                        getLoaderManager().initLoader(LOADER_ID, args, CategoryFragment.this);
                    }

                }
            }
        };

        mGetCategoryListTask = new GetCategoryListTask(listener) {
            @Override
            protected void onPostExecute(List<ChannelItem> channelItemList) {
                mChannelList = channelItemList;
                if (null == mCurrentChannel && null != mChannelList && mChannelList.size() > 1) {
                    mCurrentChannel = mChannelList.get(1);
                }
                super.onPostExecute(channelItemList);
            };
        };

        // With a channel id the task is run for that channel; without one it is run with no
        // arguments.
        if (mCurrentChannel != null) {
            mGetCategoryListTask.execute(mCurrentChannel.getChannelId());
        } else {
            mGetCategoryListTask.execute();
        }

        return mRootView;
    }

    @Override
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        // The progress bar is shown when a loader is created and hidden in onLoadFinished.
        showProgress(true);
        return new ListContentLoader(mActivity, args);
    }

    @Override
    public void onLoadFinished(Loader<List<Product>> listLoader, List<Product> objects) {
        showProgress(false);

        // Pages are appended, not replaced; a fresh listing starts empty because onRefresh clears
        // the adapter before restarting the loader.
        mContentAdapter.addData(objects);

        ListContentLoader listContentLoader = (ListContentLoader) listLoader;

        isBottomReached = listContentLoader.isBottomReached();
        // The empty message shows only when the loader reports the bottom and the grid holds no
        // items; a short final page after earlier ones keeps it hidden.
        if (isBottomReached && (null == mContentAdapter || mContentAdapter.getCount() <= 0)) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Product>> listLoader) {
        mContentAdapter.setData(null);
    }

    /**
     * Reloads products from the first page for the current channel and category: the adapter is
     * cleared and the loader restarted without an offset. It does nothing while no channel is set,
     * and the category id is omitted when the category is null.
     */
    public void onRefresh() {
        Log.i(TAG, "------------- onRefresh -------------");
        if (null != mCurrentChannel) {
            mMainCategoryView.setText(mCurrentChannel.getName());
            mContentAdapter.setData(null);
            Bundle bundle = new Bundle();
            bundle.putLong("channel_id", mCurrentChannel.getChannelId());

            if (null != mCurrentCategory) {
                bundle.putLong("category_id", mCurrentCategory.getCategoryId());
            }
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_ID, bundle, this);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onHiddenChanged:" + hidden);
        // here, only check when show this fragment
        if (!hidden) {
            // A missing or empty category list forces a refetch even if refreshCategory did not
            // request one.
            mNeedRefreshTag |= (null == mCategoryList || mCategoryList.size() <= 0);
            if (mNeedRefreshTag) {
                // A running task is cancelled so that its late result cannot overwrite the new
                // one; a finished or absent task is just dropped.
                if (null == mGetCategoryListTask || mGetCategoryListTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mGetCategoryListTask = null;
                } else if (mGetCategoryListTask.isCancelled() == false) {
                    mGetCategoryListTask.cancel(true);
                }
                // The new task uses the shared listener, so whatever category refreshCategory
                // stored is replaced by the first category of the fetched list.
                mGetCategoryListTask = new GetCategoryListTask(onGetCategoryListListener);
                if (null == mCurrentChannel) {
                    mGetCategoryListTask.execute();
                } else {
                    mGetCategoryListTask.execute(mCurrentChannel.getChannelId());
                }
            } else if (mNeedRefreshData) {
                onRefresh();
            }
            // Both flags are cleared on every show, so each request from refreshCategory is acted
            // on once at most.
            mNeedRefreshTag = false;
            mNeedRefreshData = false;
        }
    }

    /**
     * Requests the next page. The offset is the number of items already held, so with 42 items
     * shown it asks for items 42 to 62 (21 items). The request goes through restartLoader on the
     * same id.
     */
    public void onLoadMore() {
        if (!isBottomReached) {
            Bundle bundle = new Bundle();
            if (null != mCurrentChannel) {
                bundle.putLong("channel_id", mCurrentChannel.getChannelId());
                if (null != mCurrentCategory) {
                    bundle.putLong("category_id", mCurrentCategory.getCategoryId());
                }
            }
            bundle.putInt("start_offset", mContentAdapter.getCount());
            bundle.putInt("load_count", 21);
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_ID, bundle, this);
            }
        }
    }

    /**
     * Records a channel and category chosen from outside and returns whether anything changed; the
     * reload itself is deferred to onHiddenChanged through the two flags. categoryOjbect must be a
     * CategoryItem or null, since it is cast. If the current channel is null, the given values are
     * taken as they are, even a null channel, and true is returned. An equal channel returns false
     * with both flags cleared.
     */
    @Override
    public boolean refreshCategory(ChannelItem channelItem, Object categoryOjbect) {
        boolean isDifferent = false;
        CategoryItem categoryItem = (CategoryItem) categoryOjbect;
        mNeedRefreshData = false;
        mNeedRefreshTag = false;
        if (null == channelItem && null != mCurrentChannel) {
            // nothing is refreshed when no channel is given but one is already set
            isDifferent = false;
        } else if (null == mCurrentChannel) {
            mNeedRefreshTag = true;
            mCurrentChannel = channelItem;
            mCurrentCategory = categoryItem;
            isDifferent = true;
        } else if (!mCurrentChannel.equals(channelItem)) {
            // A new channel always needs a product reload; the category list is refetched too
            // unless the given category equals the current one.
            if (null == mCurrentCategory
                    || (null != mCurrentCategory && !mCurrentCategory.equals(categoryItem))) {
                mNeedRefreshTag = true;
            }
            mNeedRefreshData = true;
            mCurrentChannel = channelItem;
            mCurrentCategory = categoryItem;
            isDifferent = true;
        }
        return isDifferent;
    }

    private void showProgress(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter holding the products loaded so far; it also drives paging by calling onLoadMore
     * when its last cell is bound.
     */
    protected class ContentAdapter extends BaseAdapter {

        private List<Product> mDataList = new ArrayList<Product>();

        public ContentAdapter() {
            super();
        }

        /**
         * A null page is ignored without notifying the grid, while setData(null) empties the list
         * and does notify it.
         */
        public void addData(List<Product> dataList) {
            if (null != dataList) {
                mDataList.addAll(dataList);
                notifyDataSetChanged();
            }
        }

        public void setData(List<Product> dataList) {
            mDataList.clear();
            if (null != dataList) {
                mDataList.addAll(dataList);
            }
            notifyDataSetChanged();
        }

        public List<Product> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            // Binding the last cell is the trigger for paging; onLoadMore itself returns early
            // once the bottom has been reached.
            if (position == mDataList.size() - 1) {
                onLoadMore();
            }

            ViewHolder viewHolder = null;
            // New cells are inflated once and their child views cached in a ViewHolder on the tag;
            // recycled cells reuse that holder.
            if (null == contentView) {
                FrameLayout frameLayout = (FrameLayout) mLayoutInflater.inflate(
                        R.layout.image_cover, null);

                ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageView);
                TextView textView = (TextView) frameLayout.findViewById(R.id.textView);
                viewHolder = new ViewHolder();

                viewHolder.vipImageView = (ImageView) frameLayout.findViewById(R.id.vip);
                viewHolder.imageView = imageView;
                viewHolder.textView = textView;
                frameLayout.setTag(viewHolder);
                contentView = frameLayout;

            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            Product media = mDataList.get(position);
            // The badge is hidden first because recycled cells may still show it from an earlier
            // product; it is shown only when the price type equals 2.
            viewHolder.vipImageView.setVisibility(View.INVISIBLE);
            if (2 == media.getPriceType()) {
                viewHolder.vipImageView.setVisibility(View.VISIBLE);
            }

            // The product's thumbnail path with the size suffix is the image address passed to the
            // fetcher; mImageFetcher is set only when LocalCacheManager.getInstance returned
            // non-null in onCreateView.
            mImageFetcher.loadImage(media.getThumbnailPath() + mThumbUriTail, viewHolder.imageView);

            // A click listener is set on every bind, replacing the one from the product the
            // recycled cell showed before.
            contentView.setOnClickListener(new HomeClusterListAdapter.ThumbOnClickListener(mActivity, media));

            viewHolder.textView.setText(media.getName());

            return contentView;
        }

    }

    /**
     * Finds the header views and the grid and attaches the listeners. It needs mRootView, so
     * onCreateView calls it right after inflating the layout.
     */
    public void setUI() {

        mMainCategoryParentView = mRootView.findViewById(R.id.main_category_parent);
        mMainCategoryParentView.setOnClickListener(mClickListener);
        mSortTypeParentView = mRootView.findViewById(R.id.main_sort_parent);
        mSortTypeParentView.setOnClickListener(mClickListener);
        mSubCategoryImageView = (ImageView) mRootView.findViewById(R.id.sub_category);
        mSubCategoryImageView.setOnClickListener(mClickListener);

        mMainCategoryView = (TextView) mRootView.findViewById(R.id.main_category);
        mSortTypeButton= (TextView) mRootView.findViewById(R.id.sort_type);
        View searchButton = mRootView.findViewById(R.id.search_btn);
        // The search button is hidden, but it still gets the listener.
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(mClickListener);
        View historyButton = mRootView.findViewById(R.id.history_btn);
        historyButton.setOnClickListener(mClickListener);

        mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        mProgressBar = mRootView.findViewById(R.id.loading_bar);
        GridView gridView = (GridView) mRootView.findViewById(R.id.grid_list);

        mContentAdapter = new ContentAdapter();
        gridView.setAdapter(mContentAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View contentView,
                                    int position, long id) {
                // The grid's item listener opens the detail screen by product id.
                Product product = (Product) mContentAdapter.getItem(position);
                viewDetail(product);
            }
        });

    }

    /**
     * Header clicks: the search and history buttons start activities; every other view that uses
     * this listener (channel header, sort header and category arrow) opens a popup.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.search_btn: {
                    mActivity.startActivity(new Intent(mActivity, SearchFragmentActivity.class));
                    break;
                }
                case R.id.history_btn: {
                    mActivity.startActivity(new Intent(mActivity, WatchListActivity.class));
                    break;
                }
                default: {
                    showPopup(view);
                }

            }
        }
    };

    /**
     * Starts the detail activity with the product id under "media_id"; a null product does
     * nothing.
     */
    public void viewDetail(Product media) {

        if (null != media) {
            Intent intent = new Intent(mActivity, MediaDetailFragmentActivity.class);
            intent.putExtra("media_id", media.getId());

            mActivity.startActivity(intent);
        }
    }

    /**
     * Builds the popup for the clicked header view. The channel and sort headers get a vertical
     * list; the category arrow gets one horizontal scroll row and switches to the up-arrow image,
     * which popupDismissListener turns back to the down arrow. No popup opens for other views or
     * when the item list is null, for example when channels have not loaded yet.
     */
    public void showPopup(View v) {
        LinearLayout popupPane = null;
        List<PopupItem> popupItems = null;
        List<List<PopupItem>> popupItemsList = null;
        switch (v.getId()) {
            case R.id.main_category_parent: {
                popupItems = getMainCategoryPopupItems();
                popupPane = generateListPane(popupItems);
                break;
            }
            case R.id.sub_category: {
                ((ImageView)v).setImageResource(R.drawable.up_bg);
                popupItemsList = new ArrayList<List<PopupItem>>();
                popupItems = getPopupItems("category");
                popupItemsList.add(popupItems);
                popupPane = generateScrollPane(popupItemsList);
                break;
            }
            case R.id.main_sort_parent: {
                popupItems = getPopupItems("sort_type");
                popupPane = generateListPane(popupItems);
                break;
            }
        }
        if (null != popupItems) {
            // Reads the view's position on screen; the window is then built with one-dp padding
            // values and the screen width less that padding, the same for every case.
            int [] locations= new int[2];
            v.getLocationOnScreen(locations);

            Resources resources = mActivity.getResources();
            DisplayMetrics dm = resources
                    .getDisplayMetrics();
            float padding = resources.getDimension(R.dimen.one_dp);
            switch (v.getId()) {
                case R.id.main_category_parent:
                case R.id.main_sort_parent: {
                    PopupArrowWindow popupArrowWindow = new PopupArrowWindow(
                            mActivity, popupPane, v,
                            PopupArrowWindow.UP_ARROW, (int) padding,
                            (int) padding, (int) (dm.widthPixels - padding), 0);
                    mPopupWindow = popupArrowWindow.show();
                    break;
                }
                case R.id.sub_category: {
                    PopupArrowWindow popupArrowWindow = new PopupArrowWindow(
                            mActivity, popupPane, v,
                            PopupArrowWindow.UP_ARROW, (int) padding,
                            (int) padding, (int) (dm.widthPixels - padding), 0);
                    mPopupWindow = popupArrowWindow.show();

                    break;
                }
            }
            // The window is kept so that dismissPopupWindow can close it later, and the dismiss
            // listener resets the arrow image however the popup closes.
            if (null != mPopupWindow) {
                mPopupWindow.setOnDismissListener(popupDismissListener);
            }
        }
    }

    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            mSubCategoryImageView.setImageResource(R.drawable.down_bg);
        }
    };

    /**
     * Builds one item per channel in the "channel" group, marking the current channel as selected.
     * It returns null, not an empty list, when no channels are loaded, and showPopup then opens
     * nothing.
     */
    public List<PopupItem> getMainCategoryPopupItems() {
        List<PopupItem> popupItems = null;
        if (null != mChannelList && mChannelList.size() > 0) {
            popupItems = new ArrayList<PopupItem>();
            int iconResourceId = 0;
            for (ChannelItem channelItem : mChannelList) {
                if (channelItem.equals(mCurrentChannel)) {
                    PopupItem popupItem = new PopupItem("channel", channelItem.getName(),
                            channelItem, iconResourceId, true);
                    popupItems.add(popupItem);
                } else {
                    PopupItem popupItem = new PopupItem("channel", channelItem.getName(),
                            channelItem, iconResourceId);
                    popupItems.add(popupItem);
                }
            }
        }
        return popupItems;
    }

    /**
     * Only the "category" group yields items, from mCategoryList with the current category marked;
     * any other group, including "sort_type", gets an empty list.
     */
    public List<PopupItem> getPopupItems(String tagGroup) {
        List<PopupItem> popupItems = new ArrayList<PopupItem>();
        if (null != tagGroup && tagGroup.equals("category") && null != mCategoryList) {
            for (CategoryItem categoryItem : mCategoryList) {
                if (categoryItem.equals(mCurrentCategory)) {
                    PopupItem popupItem = new PopupItem("category",
                            categoryItem.getName(), categoryItem, 0, true);
                    popupItems.add(popupItem);
                } else {
                    PopupItem popupItem = new PopupItem("category",
                            categoryItem.getName(), categoryItem, 0);
                    popupItems.add(popupItem);
                }
            }
        }
        return popupItems;
    }

    public void dismissPopupWindow() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Lays out items vertically with a separator between neighbours, so three items become item 0,
     * separator, item 1, separator, item 2. An empty list returns null, while a null list returns
     * the inflated pane with no items.
     */
    public LinearLayout generateListPane(List<PopupItem> popupItems) {
        LinearLayout popupPane = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
        if (null != popupItems) {
            int popupItemSize = popupItems.size();
            if (popupItemSize <= 0) {
                popupPane = null;
            } else if (popupItemSize == 1) {
                View itemView = generatePopupItem(popupItems.get(0));
                popupPane.addView(itemView);
            } else {
                View itemView = generatePopupItem(popupItems.get(0));
                popupPane.addView(itemView);
                View viewSeparator = mLayoutInflater.inflate(R.layout.view_separator, null);
                popupPane.addView(viewSeparator);
                // Items at indexes 1 to size-2 each add a separator after them, and the last item
                // is added alone so no separator ends the pane.
                for (int i=1; i<popupItemSize-1; i++) {
                    viewSeparator = mLayoutInflater.inflate(R.layout.view_separator, null);
                    itemView = generatePopupItem(popupItems.get(i));
                    popupPane.addView(itemView);
                    popupPane.addView(viewSeparator);
                }
                itemView = generatePopupItem(popupItems.get(popupItemSize-1));
                popupPane.addView(itemView);
            }
        }
        return popupPane;
    }

    /**
     * Makes one horizontally scrolling row per non-empty group, each preceded by a separator.
     * Empty groups are skipped, and an empty outer list returns null.
     */
    public LinearLayout generateScrollPane(List<List<PopupItem>> itemArrayList) {
        LinearLayout popupPane = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
        int popupItemSize = itemArrayList.size();
        if (popupItemSize <= 0) {
            popupPane = null;
        } else {
            for (List<PopupItem> tagList : itemArrayList) {
                int iTagListSize = tagList.size();
                if (iTagListSize > 0) {
                    HorizontalScrollView popupPaneItemP = (HorizontalScrollView) mLayoutInflater
                            .inflate(R.layout.horizontal_scroll, null);
                    popupPaneItemP
                            .setHorizontalScrollBarEnabled(false);
                    LinearLayout popupPaneItem = (LinearLayout) popupPaneItemP
                            .findViewById(R.id.items_container);
                    for (PopupItem popupItem : tagList) {
                        View itemView = generatePopupItem(popupItem);
                        popupPaneItem.addView(itemView);
                    }
                    View viewSeparator = mLayoutInflater.inflate(R.layout.view_separator, null);
                    popupPane.addView(viewSeparator);
                    popupPane.addView(popupPaneItemP);
                }
            }
        }
        return popupPane;
    }

    /**
     * Inflates one popup entry and stores its PopupItem in the view tag for popupClick. A selected
     * item is recorded in mSelectedViewMap under its group, so the next click in that group can
     * clear the old highlight. The icon is set only when the resource id is positive, so the
     * channel items built with id 0 show none.
     */
    public View generatePopupItem(PopupItem popupItem) {
        View item = mLayoutInflater.inflate(R.layout.popup_list_item, null);
        TextView textView = (TextView) item.findViewById(R.id.path_name);
        textView.setText(popupItem.mTagName);
        if (popupItem.mSelected) {
            textView.setSelected(true);
            mSelectedViewMap.put(popupItem.mTagGroupName, item);
        }
        item.setTag(popupItem);
        if (popupItem.mIconRes > 0) {
            ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
            itemIcon.setImageResource(popupItem.mIconRes);
        }
        item.setOnClickListener(popupClick);
        return item;
    }

    public View createPopupItemSimple(String title) {
        View view = mLayoutInflater.inflate(R.layout.popup_list_item_s, null);
        TextView textView = (TextView) view.findViewById(R.id.path_name);
        textView.setText(title);
        return view;
    }

    private View mProgressBar;

    /**
     * Maps a group name such as "channel" or "category" to the entry view currently highlighted in
     * it. A later entry in the same group overwrites the earlier one.
     */
    private HashMap<String, View> mSelectedViewMap = new LinkedHashMap<String, View>();

    /**
     * Handles a popup entry: it moves the highlight within the entry's group, then acts on the
     * group. A channel entry closes the popup. It refetches categories when the channel changed,
     * or resets to the first category and reloads when the same channel is picked again. Any other
     * entry is treated as a category and reloads only when it differs from the current one; the
     * popup stays open.
     */
    private View.OnClickListener popupClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final PopupItem popupItem = (PopupItem) view.getTag();
            View originalSelectedView = mSelectedViewMap.get(popupItem.mTagGroupName);
            if (null != originalSelectedView) {
                originalSelectedView.findViewById(R.id.path_name).setSelected(false);
            }
            view.findViewById(R.id.path_name).setSelected(true);
            mSelectedViewMap.put(popupItem.mTagGroupName, view);

            boolean isDifferent = false;
            if (popupItem.mTagGroupName.equalsIgnoreCase("channel")) {
                dismissPopupWindow();
                if (null == mCurrentChannel
                        || !mCurrentChannel.equals(popupItem.mTagValue)) {
                    ChannelItem channelItem = (ChannelItem) popupItem.mTagValue;
                    // channel id -1 switches to the DailyMotion category fragment
                    if (channelItem.getChannelId() == -1L) {
                        // A channel id of -1 is never stored as the current channel; the parent
                        // fragment, cast to CategoryFragmentParent, swaps this fragment out
                        // instead.
                        Fragment parent = CategoryFragment.this.getParentFragment();
                        ((CategoryFragmentParentFactory.CategoryFragmentParent) parent).switchFragment(DMCategoryFragment.class.getName(), null);
                        return;
                    }
                    mCurrentChannel = channelItem;
                    isDifferent = true;
                }
                if (isDifferent) {
                    mMainCategoryView.setText(popupItem.mTagName);
                    // The earlier category fetch is cancelled unless it was already cancelled, so
                    // its result cannot overwrite the new channel's categories; the new task's
                    // listener then picks the first category and reloads.
                    if (mGetCategoryListTask.isCancelled() == false) {
                        mGetCategoryListTask.cancel(true);
                    }

                    mGetCategoryListTask = new GetCategoryListTask(onGetCategoryListListener);
                    mGetCategoryListTask.execute(mCurrentChannel.getChannelId());
                } else {
                    if (null != mCategoryList && mCategoryList.size() > 0) {
                        mCurrentCategory =  mCategoryList.get(0);
                    }
                    onRefresh();
                }
            } else {
                if (null == mCurrentCategory
                        || !mCurrentCategory.equals(popupItem.mTagValue)) {
                    mCurrentCategory = (CategoryItem) popupItem.mTagValue;
                    isDifferent = true;
                }
                if (isDifferent) {
                    onRefresh();
                }
            }
        }
    };

    /**
     * Holds a grid cell's child views so that rebinding a recycled cell needs no findViewById
     * lookups.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView vipImageView;
    }

}
