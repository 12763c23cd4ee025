/*
 * Narrows the base result list to TV-category products and shows each row's episode count in place
 * of the runtime label and value.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.category.MediaCategory;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.List;

import ph.com.smart.viewstream.R;

public class SearchListTVSeriesFragment extends AbstractSearchResultListFragment {

	private ArrayList<Product> mDataList;

	@Override
	public ArrayList<Product> getDataList() {
		List<Product> dataList = super.getDataList();
		if (dataList == null || dataList.size() <= 0) {
			// A null or empty base list yields null, not an empty list.
			return null;
		}
		
		int iSize = dataList.size();
		// Sized for the whole base list, the most the filter can keep.
		mDataList = new ArrayList<Product>(iSize);
		for (int i = 0; i<iSize; i++) {
			Product product = dataList.get(i);
			// category 2: TV series
			if (product.getCategory() == MediaCategory.CATEGORY_TV) {
				mDataList.add(product);
			}
		}
		return mDataList;
	}

	@Override
	public View getContentView(int index, View contentView, ViewGroup arg2) {
		// index is read against the filtered mDataList, so row positions must match the list this
		// class's getDataList returned: with base items movie, TV, TV, index 0 means the first TV
		// item.
		View view = super.getContentView(index, contentView, arg2);

		((TextView)view.findViewById(R.id.runtime_title)).setText(R.string.episode_count);
		((TextView)view.findViewById(R.id.runtime)).setText(String.valueOf(mDataList.get(index).getEpisodesCount()));
		
		return view;
	}
}
