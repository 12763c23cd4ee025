/*
 * Maps tab view ids to fragment factory class names, which MainActivity uses both to create tab
 * fragments and as their FragmentManager tags. The static block fills the map when the class
 * loads. Ids that share a class name, such as the two category ids and the two personal ids, share
 * one tag and therefore one fragment instance.
 */
package cn.com.lannotro.swiftmedia.android;

import cn.com.lannotro.swiftmedia.android.category.CategoryFragmentParentFactory;
import cn.com.lannotro.swiftmedia.android.home.HomeFragmentFactory;
import cn.com.lannotro.swiftmedia.android.live.LiveChannelFragmentFactory;
import cn.com.lannotro.swiftmedia.android.main.PersonalFragmentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.com.smart.viewstream.R;

public class MainConfiguration {
	public static final int CATEGORY_ALL = 0;
	public static final int CATEGORY_MOVIE = 1;
	public static final int CATEGORY_EPISODE = 2;
	public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
	public static final String GOOGLE_PLAY_CLASS_NAME = "com.android.vending.AssetBrowserActivity";

	public static List<Integer> mItemsId = new ArrayList<Integer>();
	public static HashMap<Integer, String> mFragmentMap = new HashMap<Integer, String>();
	static {
		addItem(R.id.main_tab_home, HomeFragmentFactory.class.getName());
		addItem(R.id.main_tab_category,
				CategoryFragmentParentFactory.class.getName());
		addItem(R.id.main_tab_setting,
				PersonalFragmentFactory.class.getName());
		addItem(R.id.smart_tab_live, LiveChannelFragmentFactory.class.getName());
		addItem(R.id.smart_tab_channel,
				CategoryFragmentParentFactory.class.getName());
		addItem(R.id.smart_tab_personal,
				PersonalFragmentFactory.class.getName());
	}

	/**
	 * Appends the id to mItemsId and maps it to the name; adding an id again replaces its mapping
	 * but lists the id twice.
	 */
	public static void addItem(int item_id, String fragmentFactrory) {
		mItemsId.add(item_id);
		mFragmentMap.put(item_id, fragmentFactrory);
	}

	/**
	 * Returns null for an id that was never registered.
	 */
	public static String getFragmentFactory(int item_id) {
		return mFragmentMap.get(item_id);
	}
}
