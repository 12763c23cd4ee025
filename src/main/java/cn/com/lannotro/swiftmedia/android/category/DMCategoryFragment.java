/*
 * Shows a paged grid of DailyMotionItem entries for one channel and one category, with popups to
 * switch either of them. onCreateView runs a GetDMCategoryListTask whose subclass stores the
 * channel list, and whose listener stores the category list, picks its first entry and starts the
 * loader. Loader results are appended to ContentAdapter, and binding the last grid cell calls
 * onLoadMore, which restarts the same loader for the next page. Channel and category choices come
 * from popups built from mChannelList and mCategoryList. refreshCategory records pending work in
 * mNeedRefreshTag and mNeedRefreshData, and onHiddenChanged acts on those flags when the fragment
 * is shown again.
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
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PopupArrowWindow;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.DMCategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionItem;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ph.com.smart.viewstream.R;

public class DMCategoryFragment extends Fragment implements
		CategoryFragmentInterface, LoaderManager.LoaderCallbacks<List<DailyMotionItem>>{

	private static final String TAG = "CategoryFragment";
	/**
	 * initLoader in onCreateView and restartLoader in onRefresh and onLoadMore all use this one
	 * id, so each new request replaces the previous load and its callbacks.
	 */
	private static final int LOADER_ID = 1020;

	private View mRootView = null;
	private Activity mActivity = null;
	private View mSortTypeParentView = null;
	private TextView mSortTypeButton = null;

	private TextView mMainCategoryView = null;
	private ImageView mSubCategoryImageView = null;
	private View mMainCategoryParentView = null;
	private TextView mEmptyText = null;

	private List<ChannelItem> mChannelList = null;
	private List<DMCategoryItem> mCategoryList = null;

	private View mProgressBar = null;

	private ContentAdapter mContentAdapter = null;
	private LayoutInflater mLayoutInflater = null;
	private ImageFetcher mImageFetcher = null;
    private ChannelItem mCurrentChannel = null;
	private DMCategoryItem mCurrentCategory = null;

	/**
	 * Set from the loader after every load. Once true, onLoadMore stops asking for further pages
	 * until a refresh.
	 */
	private boolean isBottomReached = false;
	/**
	 * Both flags are set by refreshCategory, and onHiddenChanged acts on them and clears them when
	 * the fragment becomes visible.
	 */
	private boolean mNeedRefreshData = false;
	private boolean mNeedRefreshTag = false;
	private boolean mLockLoadType = false;
    private GetDMCategoryListTask mGetCategoryListTask = null;
	/**
	 * Used by the tasks started from onHiddenChanged. It replaces the category list, falls back to
	 * its first entry, or to null when the list is empty, and reloads the grid.
	 */
	private GetDMCategoryListTask.OnGetCompleteListener onGetCategoryListListener = new GetDMCategoryListTask.OnGetCompleteListener() {

		@Override
		public void onGetCompleted(List<DMCategoryItem> categoryList) {
			mCurrentCategory = null;
			mCategoryList = categoryList ;
			if(mCategoryList != null && mCategoryList.size() > 0){
				mCurrentCategory = mCategoryList.get(0) ;
			}
            onRefresh();
		}
	};

	/**
	 * Each popup row carries its PopupItem as the view tag. The highlight moves from the row
	 * stored for that tag group in mSelectedViewMap to the clicked row. A channel pick always
	 * closes the popup. A category pick leaves it open and reloads only when the category actually
	 * changed.
	 */
	private View.OnClickListener popupClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			PopupItem<Object> popupItem = (PopupItem<Object>) v.getTag();
			View previousView = mSelectedViewMap.get(popupItem.mTagGroupName);
			if (previousView != null) {
				previousView.findViewById(R.id.path_name).setSelected(false);
			}
			v.findViewById(R.id.path_name).setSelected(true);
			mSelectedViewMap.put(popupItem.mTagGroupName, v);

			boolean doRefresh = false;
			if (popupItem.mTagGroupName.equalsIgnoreCase("channel")) {
				dismissPopupWindow();
				if (mCurrentChannel == null || !mCurrentChannel.equals(popupItem.mTagValue)) {
					doRefresh = true;
				}
				if(doRefresh){
					// This needs the parent fragment to implement CategoryFragmentParent. A
					// different channel is handed to a CategoryFragment through the parent instead
					// of being reloaded here.
					CategoryFragmentParentFactory.CategoryFragmentParent pf = (CategoryFragmentParentFactory.CategoryFragmentParent)getParentFragment() ;
					pf.switchFragment(CategoryFragment.class.getName(), (ChannelItem) popupItem.mTagValue);
				}else{
					// When the same channel is chosen again, the category resets to the first one
					// and the grid reloads from its first page.
					if(mCategoryList != null && mCategoryList.size() > 0){
						mCurrentCategory = mCategoryList.get(0) ;
					}
					onRefresh();
				}

			} else {
				if (mCurrentCategory == null || !mCurrentCategory.equals(popupItem.mTagValue)) {
					doRefresh = true;
					mCurrentCategory = (DMCategoryItem) popupItem.mTagValue;
				}
				if (doRefresh) {
					onRefresh();
				}

			}
		}
	};

	/**
	 * Search and history open their own activities. Every other view wired to this listener (the
	 * channel, sort and sub-category anchors) opens a popup anchored on itself.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.search_btn: {
					mActivity.startActivity(new Intent(mActivity, SearchFragmentActivity.class));
				}
				break;

				case R.id.history_btn: {
					mActivity.startActivity(new Intent(mActivity, WatchListActivity.class));
				}
				break;

				default:
					showPopup(view);
			}


		}
	};

	/**
	 * Puts back the down arrow that showPopup swaps to an up arrow when it opens the category
	 * popup.
	 */
	private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			mSubCategoryImageView.setImageResource(R.drawable.down_bg);
		}
	};


	private PopupWindow mPopupWindow = null;

	/**
	 * Maps a tag group name ("channel" or "category") to the row view currently highlighted in
	 * that group. generatePopupItem fills it for preselected rows, and popupClick updates it on
	 * each click.
	 */
	private HashMap<String, View> mSelectedViewMap = new LinkedHashMap<String, View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// setUI must run before the task starts, because the listener writes to mMainCategoryView
		// and the loader callbacks use the adapter and progress bar that setUI creates.
		mActivity = getActivity();
		mLayoutInflater = inflater;
		LocalCacheManager lcm = LocalCacheManager.getInstance();
		if (lcm != null) {
			mImageFetcher = lcm.getImageThumbFetcher2();
		}

		mRootView = inflater.inflate(R.layout.category_dm, null);

		setUI();

		Bundle args = getArguments();
		if (args != null) {
			mCurrentChannel = (ChannelItem) args.getSerializable("channel");
		}


        // Without a "channel" argument the default channel from Utils is used, and if that is also
        // null the category task below runs without an id.
        if(mCurrentChannel == null){
            mCurrentChannel = Utils.getDMChannelItem() ;
        }


		// Fires once the categories arrive. It selects the first category and starts the loader
		// with channel_id and, when a category exists, category_id. isAdded guards against the
		// fragment having been detached while the task ran.
		GetDMCategoryListTask.OnGetCompleteListener listener = new GetDMCategoryListTask.OnGetCompleteListener() {

			@Override
			public void onGetCompleted(List<DMCategoryItem> categoryItemList) {

				mCategoryList = categoryItemList ;

				if(mCurrentChannel != null){

                    mMainCategoryView.setText(mCurrentChannel.getName());
                    Bundle args = new Bundle();
                    args.putLong("channel_id", mCurrentChannel.getChannelId());

					if(mCategoryList != null && mCategoryList.size() > 0){
						mCurrentCategory = mCategoryList.get(0) ;
					}

					if(mCurrentCategory != null){
						args.putString("category_id", mCurrentCategory.getCategoryId());
					}


                    if(isAdded()) {
                        getLoaderManager().initLoader(LOADER_ID, args, DMCategoryFragment.this);
                    }

                }
			}
		};

        mGetCategoryListTask = new GetDMCategoryListTask(listener){
            @Override
            protected void onPostExecute(List<ChannelItem> channelItemList) {


                mChannelList = channelItemList ;


				if(mChannelList != null){
					// The current channel is put at index 0, so it heads the channel popup and is
					// the entry marked as selected there.
					mChannelList.add(0, mCurrentChannel);
				}

                super.onPostExecute(channelItemList);
            }
        };

        if (mCurrentChannel != null) {
            mGetCategoryListTask.execute(mCurrentChannel.getChannelId());
        } else {
            mGetCategoryListTask.execute();
        }

		return mRootView;
	}

	private void showProgress(boolean b) {
		if (b) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Looks up and wires the views that later methods rely on. The search button is hidden but
	 * still wired, and a grid item click opens the item through the same DMOnClickListener used in
	 * getView.
	 */
	public void setUI() {
		mMainCategoryParentView = mRootView.findViewById(R.id.main_category_parent);
		mMainCategoryParentView.setOnClickListener(mClickListener);
		mSortTypeParentView = mRootView.findViewById(R.id.main_sort_parent);
		mSortTypeParentView.setOnClickListener(mClickListener);

		mSubCategoryImageView = (ImageView) mRootView.findViewById(R.id.sub_category);
		mSubCategoryImageView.setOnClickListener(mClickListener);

		mMainCategoryView = (TextView) mRootView.findViewById(R.id.main_category);
		mSortTypeButton = (TextView) mRootView.findViewById(R.id.sort_type);

        View view = mRootView.findViewById(R.id.search_btn);
        view.setVisibility(View.GONE);
        view.setOnClickListener(mClickListener);

        view = mRootView.findViewById(R.id.history_btn);
        view.setOnClickListener(mClickListener);


		mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);

		mProgressBar = mRootView.findViewById(R.id.loading_bar);

		GridView gridView = (GridView) mRootView.findViewById(R.id.grid_list);
		mContentAdapter = new ContentAdapter();
		gridView.setAdapter(mContentAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new HomeClusterListAdapter.DMOnClickListener(mActivity, (DailyMotionItem) mContentAdapter.getItem(position)).onClick(view);
			}
		});


	}

	/**
	 * Opens the detail screen with the product id under "media_id". A null product does nothing.
	 */
	public void viewDetail(Product product) {
		if (product != null) {
			Intent it = new Intent(mActivity, MediaDetailFragmentActivity.class);
			it.putExtra("media_id", product.getId());
			mActivity.startActivity(it);
		}
	}

	/**
	 * Chooses the popup items by anchor id and returns without a popup when the source list is
	 * missing. The sub-category anchor shows its single category list as one horizontal scroll
	 * row.
	 */
	public void showPopup(View v) {
		List<PopupItem<?>> popupItems = null;
		LinearLayout popupPane = null;

		switch (v.getId()) {
			case R.id.main_category_parent:
				popupItems = getMainCategoryPopupItems();
				popupPane = generateListPane(popupItems);
				break;

			case R.id.main_sort_parent:
				popupItems = getPopupItems("sort_type");
                if(popupItems == null){
                    return ;
                }
				popupPane = generateListPane(popupItems);
				break;

			case R.id.sub_category:
				((ImageView) v).setImageResource(R.drawable.up_bg);

                List<List<PopupItem<?>>> popupItemsList = new ArrayList<List<PopupItem<?>>>();
                popupItems = getPopupItems("category");
                if(popupItems == null){
                    return ;
                }
                popupItemsList.add(popupItems) ;
				popupPane = generateScrollPane(popupItemsList);
				break;

		}

		if (popupItems != null) {

			int bottomEdge = 0;
			int[] location = new int[2];

			v.getLocationOnScreen(location);


			Resources resource = mActivity.getResources();
			DisplayMetrics dm = resource.getDisplayMetrics();

			// Both window types are limited horizontally to the screen width minus one dp at each
			// side. For example, a 1080 px wide screen with one_dp = 3 px gives bounds from 3 to
			// 1077.
			float dimension = resource.getDimension(R.dimen.one_dp);

			switch (v.getId()) {
				case R.id.main_category_parent:
				case R.id.main_sort_parent: {

					PopupArrowWindow popupArrowWindow = new PopupArrowWindow(mActivity, popupPane,
							v, PopupArrowWindow.UP_ARROW, (int) dimension, (int) dimension, (int) (dm.widthPixels - dimension),
							bottomEdge);

					mPopupWindow = popupArrowWindow.show();
				}
				break;

				case R.id.sub_category:{

					PopupArrowWindow popupArrowWindow = new PopupArrowWindow(mActivity, popupPane,
							v, PopupArrowWindow.UP_ARROW, (int) dimension, (int) dimension, (int) (dm.widthPixels- dimension),
							bottomEdge);

					mPopupWindow = popupArrowWindow.show();
					break;
				}
			}

			// The listener is attached for every anchor type, so dismissing any of these popups
			// resets the sub-category arrow.
			if(mPopupWindow != null){
				mPopupWindow.setOnDismissListener(popupDismissListener);
			}
		}
	}

	/**
	 * Builds one row per channel and marks the one equal to mCurrentChannel as selected. It
	 * returns null when there are no channels, and showPopup then opens nothing. An icon id of 0
	 * makes generatePopupItem skip the icon.
	 */
	public List<PopupItem<?>> getMainCategoryPopupItems(){

        List<PopupItem<?>> popupItems = null;
		if(mChannelList != null && mChannelList.size() > 0 ){
			popupItems = new ArrayList<PopupItem<?>>();
			
			int iconResourceId = 0;
			
			for(ChannelItem channelItem : mChannelList){
				if(channelItem.equals(mCurrentChannel)){
					popupItems.add(new PopupItem<Object>("channel", channelItem.getName(), channelItem,
							iconResourceId, true));
				}else{
					popupItems.add(new PopupItem<Object>("channel", channelItem.getName(), channelItem, iconResourceId));
				}
			}
		}
		
		
		return popupItems ;
	}

	@SuppressWarnings("unchecked")
	public List<PopupItem<?>> getPopupItems(String tagGroupName){

        List<PopupItem<?>> popupItems = null;
		if(mCategoryList != null && mCategoryList.size() > 0 ){
			popupItems = new ArrayList<PopupItem<?>>();
			if(tagGroupName != null && tagGroupName.equals("category")){

				for(DMCategoryItem categoryItem : mCategoryList){
					if(categoryItem.equals(mCurrentCategory)){
						popupItems.add(new PopupItem<Object>("category", categoryItem.getName(), categoryItem, 0, true));
					}else{
						popupItems.add(new PopupItem<Object>("category", categoryItem.getName(), categoryItem, 0));
					}
				}
			}

		}


		return popupItems ;
	}

	public void dismissPopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Puts separators between rows but not after the last one. Three items give item0, separator,
	 * item1, separator, item2, and one item gives the row alone. An empty list returns null, while
	 * a null list returns the pane with no rows.
	 */
	public LinearLayout generateListPane(List<PopupItem<?>> popupItems) {

		LinearLayout popupPane = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);

		if(popupItems != null){
			int popupItemSize = popupItems.size() ;

			if(popupItemSize <= 0){
				return null ;
			}else if(popupItemSize == 1){
				View itemView = generatePopupItem(popupItems.get(0));
				popupPane.addView(itemView);

				return popupPane ;
			}

			View itemView = generatePopupItem(popupItems.get(0));
			popupPane.addView(itemView);
			View viewSeparator = mLayoutInflater.inflate(R.layout.view_separator, null);
			popupPane.addView(viewSeparator);

			for(int i = 1 ; i < popupItemSize - 1 ; i++){
				viewSeparator = mLayoutInflater.inflate(R.layout.view_separator, null);
				itemView = generatePopupItem(popupItems.get(i));
				popupPane.addView(itemView);
				popupPane.addView(viewSeparator);
			}

			itemView = generatePopupItem(popupItems.get(popupItemSize-1));
			popupPane.addView(itemView);
		}


		return popupPane;
	}

	/**
	 * Each non-empty inner list becomes a horizontal scroll row, preceded by a separator. The
	 * result is null when the outer list is null or empty.
	 */
	public LinearLayout generateScrollPane(List<List<PopupItem<?>>> itemArrayList) {

        LinearLayout popupPane = null ;
        if(itemArrayList != null && itemArrayList.size() > 0 ){
            popupPane = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);

            int popupItemSize = itemArrayList.size() ;
            if(popupItemSize <= 0){
                return null ;
            }
            int iTagListSize ;

            HorizontalScrollView popupPaneItemP ;
            LinearLayout popupPaneItem ;
            PopupItem<?> popupItem ;
            View itemView ;
			View viewSeparator ;
            for(List<PopupItem<?>> tagList : itemArrayList){

               iTagListSize = tagList.size() ;

                if(iTagListSize > 0) {
                    popupPaneItemP = (HorizontalScrollView) mLayoutInflater.inflate(R.layout.horizontal_scroll, null);

                    popupPaneItemP.setHorizontalScrollBarEnabled(false);
                    popupPaneItem = (LinearLayout) popupPaneItemP.findViewById(R.id.items_container);

                    for (Iterator<PopupItem<?>> pairIterator = tagList.iterator(); pairIterator.hasNext();) {
                        popupItem = pairIterator.next();
                        itemView = generatePopupItem(popupItem);
                        popupPaneItem.addView(itemView);
                    }

                    viewSeparator = mLayoutInflater.inflate(R.layout.view_separator, null);
                    popupPane.addView(viewSeparator);
                    popupPane.addView(popupPaneItemP);

                }

            }
        }



		return popupPane;
	}

	/**
	 * A preselected item registers its view in mSelectedViewMap, so the first click in that group
	 * can clear its highlight. The PopupItem stored as the tag is what popupClick reads back.
	 */
	public View generatePopupItem(PopupItem<?> popupItem) {
		View item = mLayoutInflater.inflate(R.layout.popup_list_item, null);

		TextView textView = (TextView) item.findViewById(R.id.path_name);
		textView.setText(popupItem.mTagName);
		if (popupItem.mSelected) {
			textView.setSelected(true);
			mSelectedViewMap.put(popupItem.mTagGroupName, item);
		}

		item.setTag(popupItem);

		if (popupItem.mIconRes > 0) {
			ImageView imageView = (ImageView) item.findViewById(R.id.item_icon);
			imageView.setImageResource(popupItem.mIconRes);
		}

		item.setOnClickListener(popupClick);

		return item ;
	}

	/**
	 * Uses a different row layout and sets no tag or click listener, so rows made here never reach
	 * popupClick.
	 */
	public View createPopupItemSimple(String title) {
		View item = mLayoutInflater.inflate(R.layout.popup_list_item_s, null);
		TextView textView = (TextView) item.findViewById(R.id.path_name);
		textView.setText(title);
		return item;
	}

    @Override
    public Loader<List<DailyMotionItem>> onCreateLoader(int i, Bundle bundle) {
        showProgress(true);

        return new DMListContentLoader(mActivity, bundle) ;
    }

    @Override
    public void onLoadFinished(Loader<List<DailyMotionItem>> listLoader, List<DailyMotionItem> contents) {
        showProgress(false);

        mContentAdapter.addData(contents);

        DMListContentLoader loader = (DMListContentLoader) listLoader;
        isBottomReached = loader.isBottomReached();
        if (isBottomReached && (mContentAdapter == null || mContentAdapter.getCount() <= 0)) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DailyMotionItem>> listLoader) {
        mContentAdapter.setData(null);
    }

    /**
     * Does nothing without a channel. It clears the grid and restarts the loader with no
     * start_offset, so loading starts again from the first page.
     */
    public void onRefresh() {

        if (mCurrentChannel == null) {
            return;
        }

        mMainCategoryView.setText(mCurrentChannel.getName());

        mContentAdapter.setData(null);

        Bundle bundle = new Bundle();

        bundle.putLong("channel_id", mCurrentChannel.getChannelId());

        if (mCurrentCategory != null) {
            bundle.putString("category_id", mCurrentCategory.getCategoryId());
        }

        if(isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, bundle, this);
        }
    }

    @Override
	public void onHiddenChanged(boolean hidden) {

		Log.i(DMCategoryFragment.TAG, "onHiddenChanged:" + hidden);
		if (!hidden) {
			// The non-short-circuit OR keeps a flag set earlier by refreshCategory while also
			// forcing a refetch when no categories are loaded.
			mNeedRefreshTag = mNeedRefreshTag
					| (mCategoryList == null || mCategoryList.size() <= 0);
			if (mNeedRefreshTag) {

				if (mGetCategoryListTask.getStatus() != AsyncTask.Status.FINISHED
						&& !mGetCategoryListTask.isCancelled()) {
					mGetCategoryListTask.cancel(true);
				}

				mGetCategoryListTask = new GetDMCategoryListTask(onGetCategoryListListener) ;
				if (mCurrentChannel == null) {
					mGetCategoryListTask.execute();
				} else {
					mGetCategoryListTask.execute(mCurrentChannel.getChannelId());
				}

			} else if(mNeedRefreshData){
                onRefresh();
            }

			mNeedRefreshTag = false ;
			mNeedRefreshData = false;
		}
	}


	/**
	 * Called from getView when the last cell is bound. The page number comes from the current
	 * count in steps of 21: 42 items give 42 / 21 + 1 = 3, sent as start_offset together with
	 * load_count 21.
	 */
	public void onLoadMore() {

        if(isBottomReached){
            return ;
        }

		Bundle bundle = new Bundle();
		if (mCurrentChannel != null) {
			bundle.putLong("channel_id", mCurrentChannel.getChannelId());

			if (mCurrentCategory != null) {
				bundle.putString("category_id", mCurrentCategory.getCategoryId());
			}

		}

		int page = (mContentAdapter.getCount() / 21) + 1;
		bundle.putInt("start_offset", page);
		bundle.putInt("load_count", 21);

		if(isAdded()) {
			getLoaderManager().restartLoader(LOADER_ID, bundle, this);
		}
	}

    @Override
    public boolean refreshCategory(ChannelItem channelItem, Object category) {
        boolean doRefresh = false;
        DMCategoryItem categoryItem = (DMCategoryItem) category;

        mNeedRefreshData = false ;
        mNeedRefreshTag = false ;

        if(channelItem == null && mCurrentChannel != null){
            return doRefresh ;
        }

        boolean doRefreshData = false ;

        if(mCurrentChannel == null){
            mNeedRefreshTag = true ;
            doRefresh = true ;
            mCurrentChannel = channelItem ;
            mCurrentCategory = categoryItem ;
            return doRefresh ;
        }


        if(!mCurrentChannel.equals(channelItem)){
            doRefreshData = true ;
            doRefresh = true ;
            if(mCurrentCategory == null || (mCurrentCategory != null && !mCurrentCategory.equals(categoryItem))) {
                mNeedRefreshTag = true ;
            }

            mNeedRefreshData = doRefreshData ;

            mCurrentChannel = channelItem ;
            mCurrentCategory = categoryItem ;
        }


        return doRefresh;
    }

    /**
     * Holds the grid items. addData appends, and setData replaces the contents, where null simply
     * empties the list.
     */
    protected class ContentAdapter extends BaseAdapter {

		private List<DailyMotionItem> mDataList = new ArrayList<DailyMotionItem>();

		public void addData(List<DailyMotionItem> dataList) {
			if (dataList != null) {

				mDataList.addAll(dataList);

				notifyDataSetChanged();
			}
		}


		public void setData(List<DailyMotionItem> dataList) {
			mDataList.clear();
			if (dataList != null) {
				mDataList.addAll(dataList);
			}
			notifyDataSetChanged();
		}

		public List<DailyMotionItem> getDataList() {
			return mDataList;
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
			return position;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup parent) {

			// Reaching the last item triggers loading of the next page
			if (index == mDataList.size() - 1) {
                onLoadMore();
			}

			// New cells are inflated once and cache their child views in a ViewHolder tag.
			// Recycled cells reuse that holder.
			if (contentView == null) {
				FrameLayout frameLayout = (FrameLayout) mLayoutInflater.inflate(
						R.layout.image_cover_2, null);

				ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageView);
				TextView textView = (TextView) frameLayout.findViewById(R.id.textView);
				
				ViewHolder viewHolder = new ViewHolder() ;
				viewHolder.vipImageView = (ImageView) frameLayout.findViewById(R.id.vip) ;
				viewHolder.imageView = imageView ;
				viewHolder.textView = textView ;

				frameLayout.setTag(viewHolder);

				contentView = frameLayout;

			}

			ViewHolder viewHolder = (ViewHolder) contentView.getTag();

			DailyMotionItem product = mDataList.get(index);

			// The VIP badge is hidden on every cell, recycled ones included.
			viewHolder.vipImageView.setVisibility(View.INVISIBLE);
			mImageFetcher.loadImage(product.getThumbnailUrl(), viewHolder.imageView);

			// Each bound cell gets its own DMOnClickListener for the item at this position, so
			// recycled cells open the item they currently show.
			contentView.setOnClickListener(new HomeClusterListAdapter.DMOnClickListener(mActivity, product));

			viewHolder.textView.setText(product.getTitle());

			return contentView;
		}

	}

	/**
	 * Caches the cell's child views so getView does not look them up again for recycled cells.
	 */
	private static class ViewHolder{
		public ImageView imageView ;
		public ImageView vipImageView ;
		public TextView textView ;
	}
}
