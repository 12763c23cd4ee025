/*
 * Narrows the base result list to movie-category products, keeping their original order, for
 * display by the base list fragment.
 */
package cn.com.lannotro.swiftmedia.android.search;

import cn.com.lannotro.swiftmedia.android.category.MediaCategory;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

public class SearchListMovieFragment extends AbstractSearchResultListFragment {

	private ArrayList<Product> mDataList;

	@Override
	public ArrayList<Product> getDataList() {
		List<Product> dataList = super.getDataList();
		// A null or empty base list yields null, not an empty list.
		if (dataList == null || dataList.size() <= 0) {
			return null;
		}
		
		int iSize = dataList.size();
		// Sized for the whole base list, the most the filter can keep.
		mDataList = new ArrayList<Product>(iSize);
		for (int i = 0; i<iSize; i++) {
			Product product = dataList.get(i);
			// category 1: movie
			if (product.getCategory() == MediaCategory.CATEGORY_MOVIE) {
				mDataList.add(product);
			}
		}
		return mDataList;
	}

}
