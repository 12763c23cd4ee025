/*
 * Loads one page of products matching a keyword on a background thread through ProductClient,
 * sorted by on-shelf time. The options bundle supplies "key_word", "start_offset" and
 * "load_count"; without a bundle the search uses an empty word, offset 0 and 21 items. Each
 * successful call stores the page and the total match count, which isBottomReached and
 * getTotalResultCount then report.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.com.lannotro.commons.paging.PagingList;
import cn.com.lannotro.swiftmedia.android.main.AsyncDataLoader;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.consts.ProductSortField;
import cn.com.lannotro.swiftmedia.sdk.exception.ScmsClientException;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.List;

public class SearchLoader extends AsyncDataLoader<Product> {
	
	private String TAG = "SearchLoader";
	private Bundle mOptions;
	/**
	 * Kept between loads, so a failed later load returns the previous page, or null if none
	 * succeeded yet.
	 */
	List<Product> productList = null;
	private int mTotalResultCount = 0;

	public SearchLoader(Context context, Bundle args) {
        super(context);
        mOptions = args;
    }

	@Override
	public List<Product> loadInBackground() {
		ClientManager cm = ClientManager.getInstance();
        // With no manager or no content client, null is returned and stored results are left
        // unchanged.
        if (cm == null) {
            return null;
        }
        ProductClient contentClient = cm.getContentClient();
        if (contentClient == null) {
        	return null;
        }
		
		String keyWord = "";
		int startOffset = 0;
		int loadCount = 21;
		if (mOptions != null) {
			// Yields null if the bundle has no "key_word" entry.
			keyWord = mOptions.getString("key_word");
			startOffset = mOptions.getInt("start_offset", 0);
			loadCount = mOptions.getInt("load_count", loadCount);
		}
		
		PagingList<Product> pagingList = null;
		try {
			pagingList = contentClient.searchProducts(keyWord,
			ProductSortField.ONSHELF_TIME, startOffset, loadCount);

			if (pagingList != null) {
				productList = pagingList.getList();
				mTotalResultCount = pagingList.getTotalCount();
			}
		} catch (ScmsClientException e) {
			// Failures are logged instead of thrown, so the caller receives productList as it
			// stood before this call.
			Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
		} catch (Exception e) {
			Log.e(TAG, "error : " + e);
		}
		return productList;
	}
	
	public boolean isBottomReached() {
		int loadCount = 21;
		if (mOptions != null) {
			loadCount = mOptions.getInt("load_count", loadCount);
		}
		// With load_count 21, a page of 15 items means the bottom is reached and a page of 21
		// means it is not, even if no more results exist.
		return productList == null || (productList != null && productList.size() < loadCount);
	}
	
	/**
	 * Total from the last successful page, 0 before any page loaded.
	 */
	public int getTotalResultCount() {
		return mTotalResultCount;
	}
}
