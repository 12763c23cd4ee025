/*
 * Lists every product from the base result list, and for TV-category items replaces the runtime
 * label and value in the row with the episode count.
 */
package cn.com.lannotro.swiftmedia.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.category.MediaCategory;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;

import ph.com.smart.viewstream.R;

public class SearchListAllFragment extends AbstractSearchResultListFragment {

	private ArrayList<Product> mDataList;

	@Override
	public ArrayList<Product> getDataList() {
		// Caches the list so getContentView can index it, which requires this method to run before
		// rows are drawn.
		mDataList = super.getDataList();
		return mDataList;
	}

	@Override
	public View getContentView(int index, View contentView, ViewGroup arg2) {
		View view = super.getContentView(index, contentView, arg2);
		Product product = mDataList.get(index);
		// category 2: TV series
		if (product.getCategory()==MediaCategory.CATEGORY_TV) {
			((TextView)view.findViewById(R.id.runtime_title)).setText(R.string.episode_count);
			((TextView)view.findViewById(R.id.runtime)).setText(String.valueOf(product.getEpisodesCount()));
		}
		return view;
	}

}
