/*
 * Loads one page of products for a channel and category in the background through the
 * ProductClient held by ClientManager. The paging and filter values come from the bundle keys
 * "start_offset", "load_count", "channel_id" and "category_id". The result is kept in
 * mContentList, which isBottomReached then compares against the page size.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.com.lannotro.swiftmedia.android.main.AsyncDataLoader;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ListContentLoader extends AsyncDataLoader<Product> {
	private static final String TAG = "ListContentLoader";
	public static final String LOCK_LOAD_TYPE = "lock_load_type";

	private Bundle mOptions;
	private Activity mActivity;
	private List<Product> mContentList;

	public ListContentLoader(Activity context, Bundle args) {
		super(context);
		mOptions = args;
		mActivity = context;
	}

	@Override
	public List<Product> loadInBackground() {
		List<Product> list = null;
		// No network, no client manager or no client each give a null result.
		if (!Utils.checkNetwork(mActivity)) {
			return list;
		}
		ClientManager cm = ClientManager.getInstance();
		if (cm == null) {
			return list;
		} else {
			ProductClient contentClient = cm.getContentClient();
			if (contentClient == null) {
				return list;
			}

			// Offsets here start at 0 by default, with 21 items per page; both ids default to -1.
			int offset = 0;
			int limit = 21;
			long channelId = -1;
			long categoryId = -1;

			if (mOptions != null) {
				offset = mOptions.getInt("start_offset", 0);
				limit = mOptions.getInt("load_count", 21);
				channelId = mOptions.getLong("channel_id", -1);
				categoryId = mOptions.getLong("category_id", -1);
			}

			// A negative channel id, which includes a missing bundle or key, means no request and
			// a null result.
			if (channelId < 0) {
				return list;
			}

			try {
				// A missing category id is sent as -1, and the two middle filters are always null
				// here.
				mContentList = contentClient.listProducts(channelId, categoryId, null, null, offset, limit);
			} catch (ScmsClientException e) {
				Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
			} catch (Exception e) {
				// Errors are only logged, and the method returns whatever mContentList holds.
				Log.e(TAG, "error : " + e);
			}
		}
		return mContentList;
	}

	/**
	 * The end is judged only by page size. With limit 21, a page of 20 gives true and a full page
	 * of 21 gives false, so a short or null page is needed to detect the end.
	 */
	public boolean isBottomReached() {
		int limit = 21;
		if (mOptions != null) {
			limit = mOptions.getInt("load_count", 21);
		}

		if (mContentList == null || (mContentList != null && mContentList.size() < limit)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Five fixed sample products, one name repeated; loadInBackground does not use them.
	 */
	public List<Product> testData() {
		List<Product> contentList = new ArrayList<Product>();

		Product content = new Product();
		content.setName("Transformers");
		contentList.add(content);
		Product content1 = new Product();
		content1.setName("Transformers 56789");
		contentList.add(content1);
		Product content2 = new Product();
		content2.setName("King of the Lord");
		contentList.add(content2);
		Product content3 = new Product();
		content3.setName("Pirates of the Caribbean");
		contentList.add(content3);
		Product content4 = new Product();
		content4.setName("Transformers 56789");
		contentList.add(content4);

		return contentList;
	}
}
