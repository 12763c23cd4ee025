/*
 * A titleless, centered dialog with a row of tabs above a ViewPager, one page per tab. setTabList
 * takes pairs of tab label and a string for Utils.instantiateFragment. setTabContent takes one
 * View per tab in the same order. Both must be called before the view is created, because
 * onCreateView builds the tab row and the pager from them. Tapping a tab moves the pager, and each
 * page change moves the selected state between tab views, tracked in mCurrentTabIndex.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.util.ArrayList;

import ph.com.smart.viewstream.R;

public class SettingDialogFragment extends DialogFragment {
	private final static String TAG = "SettingDialogFragment";
	private FragmentActivity mActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * first is the tab label; second is passed to Utils.instantiateFragment to build that tab's
	 * page.
	 */
	private ArrayList<Pair<String, String>> mTabList = null;
	private ArrayList<View> mTabContent = null;
	private ViewPager mViewPager = null;
	private int mCurrentTabIndex = 0;
	private View mRootView;
	private SettingPagerAdapter mSettingPagerAdapter;
	private LinearLayout mTabContainerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, TAG + " onCreateView");
		Dialog dialog = getDialog();
		// requestFeature has to run before the window content is set, so it is done here rather
		// than in onResume.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		
		mActivity = getActivity();
		mLayoutInflater = inflater;
		mRootView = inflater.inflate(R.layout.player_setting, null);
		initTabView();
		initViewPager();
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Resources r = getResources();
		// Sizing waits for onResume, when the dialog window is showing; getDimension gives pixels,
		// truncated to int.
		int width = (int)r.getDimension(R.dimen.player_setting_dialog_width);
		int height = (int)r.getDimension(R.dimen.player_setting_dialog_height);
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		window.setLayout(width, height);
		window.setGravity(Gravity.CENTER);
	}
	
	@SuppressWarnings("unchecked")
	public void setTabList(ArrayList tabList) {
		mTabList = (ArrayList<Pair<String, String>>)tabList;
	}
	
	@SuppressWarnings("unchecked")
	public void setTabContent(ArrayList contentList) {
		mTabContent = (ArrayList<View>)contentList;
	}
	
	private void initTabView(){
		// With a null or empty list the tab row stays empty and mTabContainerView is never looked
		// up.
		if( mTabList != null && mTabList.size() > 0){
			mTabContainerView = (LinearLayout)mRootView.findViewById(R.id.tab_container);
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			final int iTabSize = mTabList.size();
			TextView tabItemView;
			for(int i =0; i<iTabSize; i++){
				tabItemView = (TextView)mLayoutInflater.inflate(R.layout.player_tab_item, null);
				tabItemView.setText(mTabList.get(i).first);
				tabItemView.setOnClickListener(new MyOnClickListener(i));
				mTabContainerView.addView(tabItemView, params);
			}
			// mCurrentTabIndex starts at 0, so the first tab begins selected; onPageSelected moves
			// the selection after that.
			mTabContainerView.getChildAt(mCurrentTabIndex).setSelected(true);
		}
	}
	
	private void initViewPager() {
		mSettingPagerAdapter = new SettingPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager)mRootView.findViewById(R.id.vPager);
		mViewPager.setAdapter(mSettingPagerAdapter);
		// Keeps up to two pages on each side of the current one alive, so with three tabs every
		// page stays created.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new SettingOnPageChangeListener());
	}
	
	public class MyOnClickListener implements View.OnClickListener{
		private int index=0;
		public MyOnClickListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};
	
	public class SettingOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int currIndex) {
			
			// Clears the old tab before marking the new one. For example, moving from page 0 to
			// page 2 unselects child 0, selects child 2 and stores 2.
			mTabContainerView.getChildAt(mCurrentTabIndex).setSelected(false);
			mTabContainerView.getChildAt(currIndex).setSelected(true);
			mCurrentTabIndex = currIndex;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	class SettingPagerAdapter extends FragmentStatePagerAdapter {
		public SettingPagerAdapter(FragmentManager fm){
			super(fm);
		}
		
		@Override
		public int getCount() {
			// The page count follows the tab list, so mTabContent needs at least as many entries,
			// since getItem indexes it by the same position.
			return mTabList != null ? mTabList.size() : 0;
		}
		
		@Override
		public Fragment getItem(int position) {
			// A fragment of any other type gets no content view.
			final Pair<String, String> info = mTabList.get(position);
			Fragment f = Utils.instantiateFragment(info.second);
			if(f != null && f instanceof TabContentFragment){
				((TabContentFragment)f).setContent(mTabContent.get(position));
			}
			return f;
		}
	}
	
	/**
	 * A page that only shows the View given through setContent. It inflates nothing, so the view
	 * has to be set before onCreateView runs, or the page is empty.
	 */
	public static class TabContentFragment extends DialogFragment{
		public static final String TAG = "TabContentFragment";
		private View mContentView = null;
		
		public void setContent(View contentView) {
			mContentView = contentView;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Log.e(TAG, TAG + " onCreateView");
			return mContentView;
		}
	}
}
