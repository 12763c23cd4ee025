/*
 * Adapter for the home screen's vertical list, where each row is a HomeCluster with a title, a
 * "more" bar and a horizontal container of image covers. getView binds the row and picks the cover
 * layout and item type from the cluster's channel. setClusterData then reuses, adds or removes
 * cover views to match the item count. It loads each thumbnail through one of two image fetchers
 * and attaches a click listener. Product covers either open an external app or a detail screen,
 * and video covers open a web view.
 */
package cn.com.lannotro.swiftmedia.android.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.MainActivity;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.detail.WebViewFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;
import cn.com.lannotro.swiftmedia.sdk.model.DailyMotionItem;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class HomeClusterListAdapter extends BaseAdapter {
	private static String TAG = "HomeClusterListAdapter";

	private MainActivity mMainActivity;
	private LayoutInflater mLayoutInflater;
	private List<Object> mDataList = null;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mImageFetcher2;
	/**
	 * Suffix in the form "_width_height" taken from the server thumbnail dimensions. For example,
	 * 200 and 300 give "_200_300", which is appended to each product thumbnail path.
	 */
	private String mThumbUriTail = "";

	public HomeClusterListAdapter(MainActivity context) {
		mMainActivity = context;
		mDataList = new ArrayList<Object>();
		mLayoutInflater = LayoutInflater.from(context);

		// The fetchers are assigned only when a LocalCacheManager instance exists. The first is
		// used for product covers and the second for video covers.
		LocalCacheManager lcm = LocalCacheManager.getInstance();
		if (lcm != null) {
			mImageFetcher = lcm.getImageThumbFetcher();
			mImageFetcher2 = lcm.getImageThumbFetcher2();
		}

		// 校正图片大小
		StringBuilder strBuilder = new StringBuilder();
		Resources resources = mMainActivity.getResources();
		strBuilder.append("_")
				.append((int) resources
						.getDimension(R.dimen.thumb_width_for_server)).append("_")
				.append((int) resources
						.getDimension(R.dimen.thumb_height_for_server));
		mThumbUriTail = strBuilder.toString();
	}

	/**
	 * Appends to the current rows, while setData replaces them; both refresh the list.
	 */
	public void addData(List<HomeCluster<Product>> dataList) {
		if (dataList != null) {
			mDataList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	public void setData(List<Object> dataList) {
		mDataList.clear();
		if (dataList != null) {
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so changes to it need notifyDataSetChanged to show.
	 */
	public List<Object> getDataList() {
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
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int index, View contentView, ViewGroup parent) {

		View view = contentView;
		ViewHolder viewHolder = null;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.item_cluster, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) view.findViewById(R.id.name);
			viewHolder.linearLayout = (LinearLayout) view
					.findViewById(R.id.cluster_container);
			viewHolder.moreBar = (LinearLayout) view
					.findViewById(R.id.cluster_more);
			viewHolder.more = view.findViewById(R.id.more);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			// Handles a recycled view that carries no holder tag by building the holder on the
			// spot.
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) view.findViewById(R.id.name);
				viewHolder.linearLayout = (LinearLayout) view
						.findViewById(R.id.cluster_container);
				viewHolder.moreBar = (LinearLayout) view
						.findViewById(R.id.cluster_more);
				viewHolder.more = view.findViewById(R.id.more);
				view.setTag(viewHolder);
			}
		}

		// The more control and its listener are cleared first, then set again for this row. When
		// tapped, the listener switches MainActivity to the channel tab with this cluster's
		// channel item.
		viewHolder.more.setVisibility(View.INVISIBLE);
		viewHolder.moreBar.setOnClickListener(null);

		// Every element of mDataList must be a HomeCluster, or this cast throws.
		final HomeCluster<?> homeClusterData = (HomeCluster<?>) mDataList
				.get(index);

		viewHolder.textView.setText(homeClusterData.getClusterName());

		viewHolder.more.setVisibility(View.VISIBLE);
		viewHolder.moreBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.showContent(R.id.smart_tab_channel,
						homeClusterData.getChannelItem());
			}

		});

		ChannelItem channelItem = homeClusterData.getChannelItem();
		// A channel id of -1 marks the video cluster, which is passed as 2 and expects
		// DailyMotionItem elements. Every other cluster is passed as 3 and expects Product
		// elements.
		if (channelItem != null && channelItem.getChannelId() == -1) {
			// Daily motion
			setClusterData(viewHolder.linearLayout,
					homeClusterData.getClusterDataList(), 2);
		} else {
			// Products
			setClusterData(viewHolder.linearLayout,
					homeClusterData.getClusterDataList(), 3);
		}

		return view;
	}

	private void setClusterData(LinearLayout container, Product product) {


	}

	private void setClusterData(LinearLayout container, DailyMotionItem dataList) {
	}

	/**
	 * Rebinds a row's covers in place. The container's tag remembers the last columnCount, and a
	 * different value clears all children because their layout differs. Then children are added or
	 * removed until there is exactly one per item. columnCount picks the layout and the item cast
	 * rather than the actual number of columns.
	 */
	private void setClusterData(LinearLayout container, List<?> dataList, int columnCount) {

		// A null or empty list empties the row.
		if (dataList == null || dataList.size() <= 0) {
			container.removeAllViews();
			return;
		}

		// 清除非当前的子视图
		Integer containerColumnTag = (Integer) container.getTag();
		if (containerColumnTag != null
				&& containerColumnTag.intValue() != columnCount) {
			container.removeAllViews();
		}
		container.setTag(columnCount);

		// 调整列的数量
		int iDataSize = dataList.size();
		int childViewSize = container.getChildCount();

		// With 2 children and 5 items, three new covers are inflated. With 5 children and 3 items,
		// two are removed.
		if (childViewSize < iDataSize) {
			// 添加要显示的列
			for (; childViewSize < iDataSize; childViewSize++) {
				FrameLayout frameLayout = null;
				switch (columnCount) {
				case 2:
					frameLayout = (FrameLayout) mLayoutInflater.inflate(
							R.layout.image_cover_for_home_2, null);
					break;
				default:
					frameLayout = (FrameLayout) mLayoutInflater.inflate(
							R.layout.image_cover_for_home, null);
				}

				ImageCoverHolder imageCoverHolder = new ImageCoverHolder();
				imageCoverHolder.imageView = (ImageView) frameLayout
						.findViewById(R.id.imageView);
				imageCoverHolder.textView = (TextView) frameLayout
						.findViewById(R.id.textView);
				imageCoverHolder.tag = (ImageView) frameLayout
						.findViewById(R.id.vip);

				frameLayout.setTag(imageCoverHolder);

				container.addView(frameLayout);
			}

		} else {
			// 移除多余的列
			for (; childViewSize > iDataSize; childViewSize--) {
				// Children are removed from the front. Which ones go does not matter, because
				// every remaining child is rebound below.
				container.removeViewAt(0);
			}
		}

		// The i-th child is bound to the i-th item.
		int i = 0;
		for (Object contentObj : dataList) {
			FrameLayout frameLayout = (FrameLayout) container
					.getChildAt(i++);
			ImageCoverHolder imageCoverHolder = (ImageCoverHolder) frameLayout.getTag();
			// The VIP badge is hidden by default and shown again only for products with price type
			// 2.
			imageCoverHolder.tag.setVisibility(View.INVISIBLE);

			switch (columnCount) {
			case 2: {
				DailyMotionItem dmItem = (DailyMotionItem) contentObj;
				mImageFetcher2.loadImage(dmItem.getThumbnailUrl(),
						imageCoverHolder.imageView);
				imageCoverHolder.textView.setText(dmItem.getTitle());
				frameLayout.setOnClickListener(new DMOnClickListener(
						mMainActivity, dmItem));
				break;
			}
			default: {
				Product content = (Product) contentObj;
				if (2 == content.getPriceType()) {
					imageCoverHolder.tag.setVisibility(View.VISIBLE);
				}
				// The product thumbnail URL is the stored path followed by mThumbUriTail, for
				// example "p.jpg" + "_200_300".
				mImageFetcher.loadImage(
						new StringBuilder(
								String.valueOf(content.getThumbnailPath()))
								.append(mThumbUriTail).toString(),
						imageCoverHolder.imageView);
				imageCoverHolder.textView.setText(content.getName());
				frameLayout.setOnClickListener(new ThumbOnClickListener(
						mMainActivity, content));
			}
			}
		}
	}

	/**
	 * Caches a row's title, "more" icon, cover container and "more" bar, so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView textView;
		public View more;
		public LinearLayout linearLayout;
		public LinearLayout moreBar;
	}

	/**
	 * Per-cover views: image, caption, and the badge image shown for price type 2.
	 */
	public static class ImageCoverHolder {
		public ImageView imageView;
		public TextView textView;
		public ImageView tag;
	}

	/**
	 * Event type 1 opens the play URL in the first activity that resolves ACTION_VIEW for it, and
	 * does nothing if none resolves. Event type 2 opens the detail screen with the product id as
	 * "media_id". Any other type is ignored.
	 */
	public static class ThumbOnClickListener implements View.OnClickListener {
		private Activity mActivity;
		private Product mProduct;

		public ThumbOnClickListener(Activity context, Product product) {
			this.mActivity = context;
			this.mProduct = product;
		}

		@Override
		public void onClick(View v) {
			if (mProduct != null) {
				switch (mProduct.getEventType()) {
				case 1: { // External
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(mProduct.getPlayUrl());
					intent.setData(uri);
					List<ResolveInfo> list = mActivity.getPackageManager()
							.queryIntentActivities(intent, 0);
					if (list != null && list.size() > 0) {
						ResolveInfo resolveInfo = list.get(0);
						// Setting the class name makes the intent explicit for that first match,
						// so no app chooser is shown.
						intent.setClassName(
								resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name);
						mActivity.startActivity(intent);
					}
					break;
				}
				case 2: { // Internal
					Intent intent = new Intent(mActivity,
							MediaDetailFragmentActivity.class);
					intent.putExtra("media_id", mProduct.getId());
					mActivity.startActivity(intent);
					break;
				}
				default:
				}
			}
		}
	}

	/**
	 * Opens the web view screen with the video's embed URL passed as "content_url".
	 */
	public static class DMOnClickListener implements View.OnClickListener {
		private Activity mActivity;
		private DailyMotionItem mProduct;

		public DMOnClickListener(Activity context, DailyMotionItem product) {
			this.mActivity = context;
			this.mProduct = product;
		}

		@Override
		public void onClick(View v) {
			if (mProduct != null) {
				Intent intent = new Intent(mActivity,
						WebViewFragmentActivity.class);
				intent.putExtra("content_url", mProduct.getEmbedUrl());
				mActivity.startActivity(intent);
			}
		}
	}

}
