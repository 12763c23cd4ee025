/*
 * Lists the user's subscriptions under a VIP header. setUI starts an order-list task whose
 * progress update fills the header with a status icon and the validity range of the first result,
 * and whose final result fills the list adapter. The subscribe button opens SubscriptionActivity
 * for a result; it hides the header, and the return reloads the task. Tapping a row opens the
 * detail screen for that item.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.live.GetOrderListTask;
import cn.com.lannotro.swiftmedia.android.live.model.SubscriptionResult;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class MySubscriptionActivity extends FragmentActivity implements AdapterView.OnItemClickListener{
	private static final int REQUEST_CODE_SUBSCRIBE = 1;
	
	private ListView mListView = null;
	private View mGVipParentView = null;
	private Button mSubscribeBtn = null;
	private ImageView mGVIPImageView = null;
	private TextView mGVIPValidTimeView = null;

	private OrderListAdapter mOrderListAdapter = null;
	private ImageFetcher mImageFetcher;
	private GetOrderListTask mGetOrderListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_subscription);
		
		setUI();
		
		// List thumbnails load through mImageFetcher. If the cache has no thumbnail fetcher, it is
		// set up again and this screen closes; if getInstance returns null, neither happens.
		LocalCacheManager lcm = LocalCacheManager.getInstance();
		if (lcm != null) {
			mImageFetcher = lcm.getImageThumbFetcher();
			if (mImageFetcher == null) {
				LocalCacheManager.init(getApplication());
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_CODE_SUBSCRIBE:
			// The list reloads on any result code, including a cancelled subscription.
			mGetOrderListTask = new MyGetOrderListTask(this);
			mGetOrderListTask.execute();
			break;
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				MySubscriptionActivity.this.finish();
				break;
			case R.id.subscribe_btn:
				final Intent intent = new Intent(MySubscriptionActivity.this, SubscriptionActivity.class);
				intent.putExtra("item_id", 2);
				intent.putExtra("vod_enabled", false);
				startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
				// The header stays hidden until the next progress update makes it visible again.
				mGVipParentView.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	
	private void setUI() {
		findViewById(R.id.back_btn).setOnClickListener(mOnClickListener);
		((TextView)findViewById(R.id.title)).setText(R.string.my_subscriptions);
		findViewById(R.id.delete_btn).setVisibility(View.GONE);
		mGVipParentView = findViewById(R.id.vip_p);
		mGVipParentView.setVisibility(View.INVISIBLE);
		mSubscribeBtn = (Button)findViewById(R.id.subscribe_btn);
		mSubscribeBtn.setOnClickListener(mOnClickListener);
		mGVIPImageView = (ImageView)findViewById(R.id.vip_icon);
		mGVIPValidTimeView = (TextView)findViewById(R.id.valid_time);
		mSubscribeBtn.setVisibility(View.GONE);
		mGVIPImageView.setImageResource(R.drawable.vip_default);

		mListView = (ListView) findViewById(R.id.data_list);
		mOrderListAdapter = new OrderListAdapter(this);
		mListView.setAdapter(mOrderListAdapter);
		mListView.setOnItemClickListener(this);
		mGetOrderListTask = new MyGetOrderListTask(this);
		mGetOrderListTask.execute();
	}
	
	class MyGetOrderListTask extends GetOrderListTask{

		public MyGetOrderListTask(Activity activity) {
			super(activity);
		}
		
		@Override
		protected void onPostExecute(List<SubscriptionResult> dataList) {
			// A null result keeps the current rows; an empty list clears them through setDataList.
			if (dataList != null) {
				mOrderListAdapter.setDataList(dataList);
			}
		}

		@Override
		protected void onProgressUpdate(SubscriptionResult... values) {
			// Only the first value is used. ORDER_EXPIRED shows the default icon and any other
			// status shows the golden one. Times are seconds, scaled by 1000 to milliseconds, so
			// "1400000000" becomes 1400000000000.
			if(values != null && values.length > 0){
				if(values[0].getStatus() == Constants.ORDER_EXPIRED){
					mSubscribeBtn.setVisibility(View.GONE);
					mGVIPImageView.setImageResource(R.drawable.vip_default);
				}else{
					mSubscribeBtn.setVisibility(View.GONE);
					mGVIPImageView.setImageResource(R.drawable.vip_golden);
				}
				
				final StringBuilder vipText = new StringBuilder();
				final long startTime = Long.parseLong(values[0].getStartTime());
				final long endTime = Long.parseLong(values[0].getEndTime());
				vipText.append(Utils.getMonthDateString(startTime * 1000, 0)).append(" ").append(Utils.getHourMinute(startTime * 1000)).append(" -- ").append(Utils.getMonthDateString(endTime * 1000, 0)).append(" ").append(Utils.getHourMinute(endTime * 1000));
				mGVIPValidTimeView.setText(vipText.toString());
			}else{
				mSubscribeBtn.setVisibility(View.GONE);
				mGVIPImageView.setImageResource(R.drawable.vip_default);
			}
			// With no values the default icon is shown and the validity text keeps whatever it
			// held before.
			mGVipParentView.setVisibility(View.VISIBLE);
		}
		
	}
	
	public class OrderListAdapter extends BaseAdapter {
		private FragmentActivity mActivity;
		private LayoutInflater mLayoutInflater;
		private List<SubscriptionResult> mDataList;

		public OrderListAdapter(FragmentActivity context) {
			mActivity = context;
			mLayoutInflater = LayoutInflater.from(mActivity);
			mDataList = new ArrayList<SubscriptionResult>();
		}

		/**
		 * Rows are copied into the adapter's own list, so later changes to the caller's list do
		 * not affect it. Null or empty input leaves no rows.
		 */
		public void setDataList(List<SubscriptionResult> list) {
			mDataList.clear();
			if (list != null && list.size() > 0) {
				mDataList.addAll(list);
			}
			this.notifyDataSetChanged();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_vod, null);
				viewholder = new ViewHolder();
				viewholder.imageView = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				viewholder.name = (TextView) convertView.findViewById(R.id.name);
				viewholder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// A null entry blanks the row and its image so that a recycled row does not keep the
			// previous order's content.
			SubscriptionResult order = mDataList.get(position);
			if (order == null) {
				viewholder.imageView.setImageBitmap(null);
				viewholder.name.setText("");
				viewholder.info.setText("");
			} else {
				viewholder.name.setText(order.getItemName());
				StringBuilder builder = new StringBuilder();
				final long startTime = Long.parseLong(order.getStartTime());
				final long endTime = Long.parseLong(order.getEndTime());
				builder.append(Utils.getMonthDateString(startTime * 1000, 0)).append(" ").append(Utils.getHourMinute(startTime * 1000)).append(" -- ").append(Utils.getMonthDateString(endTime * 1000, 0)).append(" ").append(Utils.getHourMinute(endTime * 1000));
				viewholder.info.setText(builder.toString());
				mImageFetcher.loadImage(order.getThumbnailPath(),
						viewholder.imageView);
			}
			
			return convertView;
		}

	}
		
	/**
	 * Holds a row's views in the row's tag so that a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView info;
		public TextView hierarchyName;
		public View hierarchyTitle;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's item id is sent as "media_id" to the detail screen.
		final SubscriptionResult subscriptionResult = (SubscriptionResult)mOrderListAdapter.getItem(position);
		final Intent intent = new Intent(this, MediaDetailFragmentActivity.class);
		intent.putExtra("media_id", subscriptionResult.getItemId());
		startActivity(intent);
	}
}
