/*
 * Runs the app's tabbed home screen. On create it either sends the user to the login screen when
 * no account token is stored, or shows a splash, starts the log service, sets up the local cache
 * and shows the live tab. Every tab switch goes through showContent, which gets a tag from
 * MainConfiguration and a fragment from getFragment, then hides the current fragment and adds or
 * shows the new one. mCurrentFragment is the shared record of what is visible, and setUI must run
 * first because it sets that field and the tab views. Orientation changes toggle fullscreen and
 * the bottom bar.
 */
package cn.com.lannotro.swiftmedia.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.lannotro.swiftmedia.android.category.CategoryFragmentParentFactory;
import cn.com.lannotro.swiftmedia.android.main.PersonalFragmentFactory;
import cn.com.lannotro.swiftmedia.android.main.UpgradeCheckTask;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.LogService;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;

import com.millennialmedia.android.MMSDK;

import ph.com.smart.viewstream.R;

public class MainActivity extends FragmentActivity{
	public static final String TAG = "MainActivity";

	/**
	 * Request code checked in onActivityResult; when it matches, the personal tab fragment is told
	 * to refresh.
	 */
	public static final int START_ACTIVITY_FOR_LOGIN = 1;
	public static final int REFRESH_FOR_SUBSCRIPTION = 2;
	/**
	 * Intent extra key; a value equal to START_NO_SPLASH skips the splash, and the value is passed
	 * on unchanged to LoginActivity.
	 */
	public static final String START_SPLASH = "start_splash";
	public static final int START_NO_SPLASH = 1;

	private FragmentManager mFragmentManager;

	private Fragment mCurrentFragment = null;
	private ImageView mHomeTab = null;
	private ImageView mLiveTab = null;
	private ImageView mCategoryTab = null;
	private ImageView mSettingTab = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		// When this activity is not the task root and was started by a launcher MAIN intent, it
		// finishes instead of stacking a second copy over the existing task.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				Log.w(TAG,
						"Main Activity is not the root.  Finishing Main "
								+ "Activity instead of launching.");
				finish();
				return;
			}
        }
		MMSDK.initialize(this);
		ClientManager.init(getApplicationContext());
		
		final Intent intent = getIntent();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// An absent or empty "account_token" means not logged in: the splash extra goes on to
		// LoginActivity and this activity finishes, so none of the setup below runs.
		if(TextUtils.isEmpty(sp.getString("account_token", ""))){
			Intent intentLogin = new Intent(this, LoginActivity.class);
			intentLogin.putExtra(START_SPLASH, intent.getIntExtra(START_SPLASH, 0));
			startActivity(intentLogin);
			finish();
		}else{
			// The extra defaults to 0, so the splash is shown unless the caller passed exactly 1.
			if(intent == null || intent.getIntExtra(START_SPLASH, 0) != START_NO_SPLASH){
				startActivity(new Intent(this, SplashActivity.class));
			}
			
			setContentView(R.layout.main);
			Log.i(TAG, "==== Start LogService ====");
			Intent intentLogService = new Intent(this, LogService.class);
			
			startService(intentLogService);
			
			mFragmentManager = getSupportFragmentManager();
			// The cache and its image fetcher are set up before setUI adds the first fragment.
			LocalCacheManager.init(getApplication());
			LocalCacheManager.getInstance().initImageFetcher(getApplicationContext(), getSupportFragmentManager());
			setUI();
			
			final UpgradeCheckTask task = new UpgradeCheckTask(this, false);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			// The device id is written only when none is stored, so the first value is kept on
			// later launches.
			final String deviceId = sp.getString("device_id", "");
			if(TextUtils.isEmpty(deviceId)){
				sp.edit().putString("device_id", Utils.getDeviceId(this)).commit();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case START_ACTIVITY_FOR_LOGIN:
			// The lookup returns null if the personal tab was never shown, and then there is
			// nothing to refresh.
			String tag = MainConfiguration.getFragmentFactory(R.id.smart_tab_personal);
			Fragment fragment = mFragmentManager.findFragmentByTag(tag);
			if(fragment != null){
				((PersonalFragmentFactory.PersonalFragment)fragment).refreshUI();
			}
			break;
		}
	}
	
	/**
	 * Lets other components ask for a refresh; only REFRESH_FOR_SUBSCRIPTION is handled and other
	 * codes are ignored.
	 */
	public void onRefreshUI(int code){
		switch(code){
		case REFRESH_FOR_SUBSCRIPTION:
			final String tag = MainConfiguration.getFragmentFactory(R.id.smart_tab_personal);
			final Fragment fragment = mFragmentManager.findFragmentByTag(tag);
			if(fragment != null){
				((PersonalFragmentFactory.PersonalFragment)fragment).refreshUI();
			}
			break;
		}
	}
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {
		// Landscape goes fullscreen and hides the bottom tab bar, portrait restores both; any
		// other orientation leaves the window as it is.
		switch(newConfig.orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.smart_bottom_bar).setVisibility(View.VISIBLE);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			findViewById(R.id.smart_bottom_bar).setVisibility(View.GONE);
			break;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
        // Back in landscape switches to portrait instead of leaving, and the key is reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Every tab passes a null channel item, so the channel tab gets a null "channel" argument when
	 * it is first created from here.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_tab_home:
				showContent(R.id.main_tab_home, null);
				break;
			case R.id.smart_tab_live:
				showContent(R.id.smart_tab_live, null);
				break;
			case R.id.smart_tab_channel:
				showContent(R.id.smart_tab_channel, null);
				break;
			case R.id.smart_tab_personal:
				showContent(R.id.smart_tab_personal, null);
				break;
			}
		}
	};
	
	/**
	 * Makes the live tab fragment the first content and wires the four tab views with the live tab
	 * selected. Called from onCreate while mCurrentFragment is still null, so the add-without-hide
	 * branch is the one taken on first launch.
	 */
	public void setUI() {
		Fragment fragment = getFragment(R.id.smart_tab_live);
		String fragmentfactory = MainConfiguration
				.getFragmentFactory(R.id.smart_tab_live);

		if (mCurrentFragment != fragment) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			if (fragment.isAdded()) {
				if (mCurrentFragment != null) {
					ft.hide(mCurrentFragment).show(fragment).commit();
				} else {
					ft.show(fragment).commit();
				}
			} else {
				
				if (mCurrentFragment != null) {
					ft.hide(mCurrentFragment)
							.add(R.id.main_container, fragment, fragmentfactory)
							.commit();
				} else {
					ft.add(R.id.main_container, fragment, fragmentfactory)
							.commit();
				}
			}
		}
		mCurrentFragment = fragment;

		mHomeTab = (ImageView) findViewById(R.id.main_tab_home);
		mHomeTab.setOnClickListener(mClickListener);
		mHomeTab.setSelected(false);

		mLiveTab = (ImageView) findViewById(R.id.smart_tab_live);
		mLiveTab.setOnClickListener(mClickListener);
		mLiveTab.setSelected(true);

		mHomeTab.setSelected(false);
		mLiveTab.setSelected(true);

		mCategoryTab = (ImageView) findViewById(R.id.smart_tab_channel);
		mCategoryTab.setOnClickListener(mClickListener);
		mCategoryTab.setSelected(false);

		mSettingTab = (ImageView) findViewById(R.id.smart_tab_personal);
		mSettingTab.setOnClickListener(mClickListener);
		mSettingTab.setSelected(false);
	}

	/**
	 * Selects exactly one of the four tabs; any other id leaves the selection unchanged.
	 */
	public void setSelected(int viewID) {
		switch (viewID) {
		case R.id.main_tab_home:
			mHomeTab.setSelected(true);
			mLiveTab.setSelected(false);
			mCategoryTab.setSelected(false);
			mSettingTab.setSelected(false);
			break;
		case R.id.smart_tab_live:
			mHomeTab.setSelected(false);
			mLiveTab.setSelected(true);
			mCategoryTab.setSelected(false);
			mSettingTab.setSelected(false);
			break;
		case R.id.smart_tab_channel:
			mHomeTab.setSelected(false);
			mLiveTab.setSelected(false);
			mCategoryTab.setSelected(true);
			mSettingTab.setSelected(false);
			break;
		case R.id.smart_tab_personal:
			mHomeTab.setSelected(false);
			mLiveTab.setSelected(false);
			mCategoryTab.setSelected(false);
			mSettingTab.setSelected(true);
			break;
		}
	}

	/**
	 * Switching to the tab that is already current does nothing, not even a channel refresh. The
	 * hide calls below rely on setUI having set mCurrentFragment.
	 */
	public void showContent(int key, ChannelItem channelItem) {
		String fragmentFactory = MainConfiguration.getFragmentFactory(key);
		Fragment fragment = getFragment(key);
		// Arguments are set only while the fragment is not yet added, because a fragment that is
		// already attached cannot take new arguments.
		if (key == R.id.smart_tab_channel) {
			if (!fragment.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("channel", channelItem);
				fragment.setArguments(bundle);
			}
		}
		if (mCurrentFragment != fragment) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();

			if (key == R.id.smart_tab_channel) {
				if (!fragment.isAdded()) {
					// replace removes every fragment already in the container before adding this
					// one. Other tab fragments then disappear from the manager, so getFragment
					// builds new ones for them later.
					ft.hide(mCurrentFragment)
							.replace(R.id.main_container, fragment,
									fragmentFactory).commit();
					// Running the commit at once attaches the fragment before refreshCategory is
					// called on it.
					mFragmentManager.executePendingTransactions();

					((CategoryFragmentParentFactory.CategoryFragmentParent) fragment).refreshCategory(channelItem, null);
				} else {
					((CategoryFragmentParentFactory.CategoryFragmentParent) fragment).refreshCategory(channelItem, null);
					ft.hide(mCurrentFragment).show(fragment).commit();
					mFragmentManager.executePendingTransactions();
				}
				mCurrentFragment = fragment;
				setSelected(key);
			} else {
				if (!fragment.isAdded()) {
					ft.hide(mCurrentFragment)
							.add(R.id.main_container, fragment, fragmentFactory)
							.commit();
				} else {
					ft.hide(mCurrentFragment).show(fragment).commit();
				}
				mCurrentFragment = fragment;
				setSelected(key);
			}
		}
	}

	/**
	 * Reuses a fragment the manager already holds under the tab's tag, otherwise builds a new one
	 * from the factory name. The new instance is not added here; showContent and setUI add it
	 * under that same tag so that later lookups find it.
	 */
	public Fragment getFragment(int tabID) {
		String fragmentfactory = MainConfiguration.getFragmentFactory(tabID);
		Fragment fragment = mFragmentManager
				.findFragmentByTag(fragmentfactory);
		if (fragment == null) {
			fragment = Utils.getFragment(fragmentfactory);
		}
		return fragment;
	}
}
