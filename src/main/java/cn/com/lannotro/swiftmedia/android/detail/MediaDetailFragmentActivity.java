/*
 * Shows the details of one media product, picked by an intent extra, and lets the user stream it
 * in a player embedded in the screen. onCreate checks the id, binds the views and starts a
 * background fetch. The fetched bundle then becomes the shared state that drives the title,
 * poster, price label, tabs and pager pages. The tabs depend on the bundle's content category and
 * mirror a view pager whose pages all receive that bundle. Tapping play checks the network, runs a
 * start-play task, adds a hidden tagged player fragment to the preview area and hands it stream
 * arguments through setPreview. Landscape makes the preview fill the screen, and an ad banner is
 * kept in a refresh handler that follows the activity's resume and pause.
 */
package cn.com.lannotro.swiftmedia.android.detail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.ad.AdListener;
import cn.com.lannotro.swiftmedia.android.ad.RefreshHandler;
import cn.com.lannotro.swiftmedia.android.main.WatchListActivity;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.player.NexPlayerFragment;
import cn.com.lannotro.swiftmedia.android.search.SearchFragmentActivity;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;

import java.util.ArrayList;

import ph.com.smart.viewstream.R;

/**
 * State is filled in two stages: setUI binds the views during onCreate, and the detail bundle and
 * tab list arrive later when the fetch task finishes. Methods that read mDetailInfoBundle,
 * mTabList or mPlayProgressBar depend on that second stage having run.
 */
public class MediaDetailFragmentActivity extends FragmentActivity {
	private static String TAG = MediaDetailFragmentActivity.class.getSimpleName();
	/*Tab list*/
	private ArrayList<Pair<String, String>> mTabList = null;
	/*View pager*/
	private ViewPager mViewPager = null;
	/*Current tab index*/
	private int mCurrentTabIndex = 0;
	/*LinearLayout for tab view*/
	private LinearLayout mTabContainerView;
	/*Detailed information bundle*/
	private Bundle mDetailInfoBundle = null;
	/*product id*/
	public static final String MEDIA_ID = "media_id";
	/*episode identify*/
	public static final String EPISODE_ID = "episode_id";
	/*episode sequence*/
	public static final String EPISODE_SEQUENCE = "episode_sequence";
	/*product id*/
	private long mProductId = -1;
	/*episode id*/
	private long mEpisodeId = -1;
	/*episode sequence*/
	private int mEpisodeSequence = -1;
	/*Start play task*/
	private StartPlayTask mStartPlayTask = null;
	/*Price view*/
	private TextView mPriceView;
	/*Price view bg*/
	private View mPriceViewBg;
	/*Poster view*/
	private ImageView mPosterView;
	/*Play button*/
	private ImageView mPlayBtn;
	/*Loading progress bar*/
	private View mProgressBar;
	/*Progress bar when play content*/
	private View mPlayProgressBar = null;
	/*AD banner view*/
	private MMAdView adBannerView;
	/*AD refresh handler*/
	private RefreshHandler refreshAdHandler = null;
	/*Nex player frame*/
	private View mPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The screen starts locked to portrait on API levels above 8. onKeyDown and resetPoster
    	// request portrait again when leaving the landscape player view.
    	if (Build.VERSION.SDK_INT > 8) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
        setContentView(R.layout.detail_media);
        Intent intent = getIntent();
        if (intent == null) {
        	finish();
        } else {
        	// A missing extra yields -1, so the check below rejects an absent id and any zero or
        	// negative id by closing the screen before any view is bound.
        	mProductId = intent.getLongExtra(MEDIA_ID, -1);
        	if (mProductId <= 0) {	// Illegal product id.
        		finish();
        	} else {
        		// Episode id and sequence stay -1 when absent. They are copied into the detail
        		// bundle once it arrives, and the play button reads the id back from there.
        		mEpisodeId = intent.getLongExtra(EPISODE_ID, -1);
        		mEpisodeSequence = intent.getIntExtra(EPISODE_SEQUENCE, -1);
        		// Views are bound before the fetch starts because onPreExecute shows mProgressBar,
        		// which setUI looks up.
        		setUI();
            	GetMediaDetailInfoTask mGetMediaDetailInfoTask = new GetMediaDetailInfoTask(this) {
            		@Override
            		protected void onPreExecute() {
            			showProgress(true);
            		}
            		@Override
            		protected void onPostExecute(Bundle result) {
            			// A null bundle means no details could be loaded, so the screen closes
            			// instead of showing an empty page.
            			if (result == null) {
            				finish();
            			} else {
            				mDetailInfoBundle = result;
            				showProgress(false);
            				if (mDetailInfoBundle != null) {
            					mDetailInfoBundle.putInt(EPISODE_SEQUENCE, mEpisodeSequence);
            					mDetailInfoBundle.putLong(EPISODE_ID, mEpisodeId);
								// Order matters. loadPoster needs the bundle and the views from
								// setUI, and initTabView must fill mTabList before initViewPager,
								// because the pager adapter counts and builds its pages from that
								// list.
								refreshUI();			// Refresh UI.
								loadPoster();		// Load poster image.
								initTabView();
								initViewPager();		// Initialize view pager.
								// Runs with the fetched bundle right after the detail views are
								// set up. This task is not kept in a field, unlike the one the
								// play button starts.
								new StartPlayTask(MediaDetailFragmentActivity.this, mDetailInfoBundle, true)
									.execute(mProductId);
								// The banner is set up only after details load, so a screen that
								// closes on a bad id or a failed fetch never creates the ad
								// handler; that is why onResume and onPause check it for null.
								setBannerAD();
							}
            			}
            		}
            		
            	};
            	mGetMediaDetailInfoTask.execute(mProductId);
        	}
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (refreshAdHandler != null) {
			refreshAdHandler.onResume();
		}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	if (refreshAdHandler != null) {
			refreshAdHandler.onPause();
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    @Override
    protected void onDestroy() {
    	// Stop start playing task.
    	if ((mStartPlayTask != null) && 
    			(mStartPlayTask.getStatus() == AsyncTask.Status.RUNNING || mStartPlayTask.getStatus() == AsyncTask.Status.PENDING)) {
    		// Only a pending or running task is cancelled. mStartPlayTask is set only by the play
    		// button handler, so it is null until the first tap.
    		mStartPlayTask.cancel(true);
    	}
    	super.onDestroy();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait restores the title bar and detail area and sizes the preview as a 16:9 box
		// across the screen width. Landscape hides both, switches to full screen and lets the
		// preview fill the window.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.detail_container).setVisibility(View.VISIBLE);
			
			Display display = getWindowManager().getDefaultDisplay();
			int width;
			if (Utils.hasIcecreamSandwich()) {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			} else {
				width = display.getWidth();	// Output deprecated method if api level less than 13.
			}
			
	        // Height is width * 9 / 16 with integer division; for example, a 1080-pixel-wide
	        // screen gives 9720 / 16 = 607 pixels.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, width * 9 / 16);
	        mPreview.setLayoutParams(params);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			findViewById(R.id.title_bar).setVisibility(View.GONE);
			findViewById(R.id.detail_container).setVisibility(View.GONE);
			
			params = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mPreview.setLayoutParams(params);

			break;
		default:
			break;
		}

		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in landscape only rotates to portrait and consumes the key. The first press leaves
		// full-screen playback, and a second press in portrait reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Return all tabs.
     */
    public ArrayList<Pair<String, String>> getTabList() {
    	// Returns null when details are not loaded yet or the bundle has no content_category. Each
    	// pair holds a tab label and the fragment class name that the pager later instantiates.
    	ArrayList<Pair<String, String>> tabList = null;
    	if (mDetailInfoBundle != null) {
    		int category = mDetailInfoBundle.getInt("content_category", -1);
    		if (category >= 0) {
    			Resources res = getResources();
    			tabList = new ArrayList<Pair<String,String>>();
    			String tabName = null;
    			Pair<String, String> tabPair = null;
    			// Category 1 gives detail and trailer tabs, 2 adds an episode tab between them,
    			// and 3 gives a single event detail tab. Any other non-negative value returns an
    			// empty list, which initTabView treats like null.
    			switch (category) {
    				case 1:
    					tabName = res.getString(R.string.tab_detail);
    					tabPair = new Pair<String, String>(tabName, DetailInfoFragment.class.getName());
    					tabList.add(tabPair);
    					
    					tabName = res.getString(R.string.tab_trailer);
    					tabPair = new Pair<String, String>(tabName, TrailerFragment.class.getName());
    					tabList.add(tabPair);
    					break;
    				case 2:
    					tabName = res.getString(R.string.tab_detail);
    					tabPair = new Pair<String, String>(tabName, DetailInfoFragment.class.getName());
    					tabList.add(tabPair);
    					
    					tabName = res.getString(R.string.tab_episode);
    					tabPair = new Pair<String, String>(tabName, EpisodeFragment.class.getName());
    					tabList.add(tabPair);
    					
    					tabName = res.getString(R.string.tab_trailer);
    					tabPair = new Pair<String, String>(tabName, TrailerFragment.class.getName());
    					tabList.add(tabPair);
    					break;
    				case 3:
    					tabName = res.getString(R.string.tab_detail);
    					tabPair = new Pair<String, String>(tabName, EventDetailInfoFragment.class.getName());
    					tabList.add(tabPair);
    					break;
    			}
    		}
    	}

    	return tabList;
    }
    		
    /**
     * Return the bundle which stores product information.
     */
    public Bundle getBundle() {
    	// Null until the detail fetch completes; DetailPagerAdapter passes this same bundle to
    	// every page.
    	return mDetailInfoBundle;
    }
    
	/**
	 * Initialize UI(Actionbar).
	 */
	public void setUI() {
		View backView = findViewById(R.id.back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(mOnClickListener);
		
		findViewById(R.id.search_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.search_btn).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.history_btn).setVisibility(View.GONE);
		
		mPriceView = (TextView) findViewById(R.id.price_view);
		mPriceViewBg = findViewById(R.id.price_bg);
		mPosterView = (ImageView) findViewById(R.id.poster);
		mPreview = findViewById(R.id.preview);
		
		Display display = getWindowManager().getDefaultDisplay();
		
		int width;
		if (Utils.hasIcecreamSandwich()) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();	// Output deprecated method if api level less than 13.
		}
        // Uses the same 16:9 sizing as the portrait branch of onConfigurationChanged, applied once
        // at start.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, width * 9 / 16);
        mPreview.setLayoutParams(params);
		mPlayBtn = (ImageView) findViewById(R.id.play);
		mProgressBar = findViewById(R.id.loading_bar);
	}

	/**
	 * Set AD Banner
	 */
	public void setBannerAD() {
		// A failed ad request hides the banner container and drops the view from refreshing. A
		// completed one shows the container and registers the view again.
		findViewById(R.id.ad_banner_close).setOnClickListener(mOnClickListener);
		adBannerView = (MMAdView) findViewById(R.id.ad_banner_view);
		adBannerView.setApid("YOUR_MM_APID");
		/*AD listener*/
		adBannerView.setListener(new AdListener() {
			/**
			 * Triggered when request failed.
			 */
			@Override
			public void requestFailed(MMAd ad, MMException exception) {
				findViewById(R.id.ad_banner_p).setVisibility(View.GONE);
				refreshAdHandler.removeRefreshView(adBannerView);
			}
		
			/**
			 * Triggered when request completed.
			 */
			@Override
	    	public void requestCompleted(MMAd ad) {
				findViewById(R.id.ad_banner_p).setVisibility(View.VISIBLE);
				refreshAdHandler.addRefreshView(adBannerView);
	    	}	
		});
		adBannerView.getAd();
		// An existing handler is reused, so repeated calls keep a single handler.
		if (refreshAdHandler == null) {
			refreshAdHandler = new RefreshHandler();
		}

		// The view is registered right away, so it is in the refresh set even before the first
		// request completes.
		refreshAdHandler.addRefreshView(adBannerView);
	}
	
	/**
	 * Show AD Banner
	 */
	public void showBannerAdView() {
		// Expects setBannerAD to have run, since it uses the handler without a null check.
		findViewById(R.id.ad_banner_p).setVisibility(View.VISIBLE);
		refreshAdHandler.addRefreshView(adBannerView);
	}
	
	/**
	 * Add refresh ad view.
	 */
	public void addRefreshView(MMAdView adView) {
		// Does nothing before the banner has been set up.
		if (refreshAdHandler != null) {
			refreshAdHandler.addRefreshView(adView);
		}
	}
	
	/**
	 * Remove refresh ad view.
	 */
	public void removeRefreshView(MMAdView adView) {
		if (refreshAdHandler != null) {
			refreshAdHandler.removeRefreshView(adView);
		}
	}
	
	/**
	 * The shown price comes from the bundle's content_price. Posting to the UI thread lets callers
	 * on background threads use this method.
	 */
	public void setPriceView(final float price, final boolean visible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (visible) {
					float fPrice = mDetailInfoBundle.getFloat("content_price");
					int iPrice = Math.round(fPrice);
					// A whole-number price prints without decimals: 50.0 gives P50, and 49.999
					// rounds to 50 within 0.01 so it also gives P50, while 49.5 differs by 0.5 and
					// prints P49.5.
					if (Math.abs(iPrice - fPrice) > 0.01) {
						mPriceView.setText("P" + fPrice);
					} else {
						mPriceView.setText("P" + iPrice);
					}

					mPriceView.setVisibility(View.VISIBLE);
					mPriceViewBg.setVisibility(View.VISIBLE);
				} else {
					// When hidden, any price type other than 2 is labelled free; type 2 hides the
					// label and its background.
					if (2 != mDetailInfoBundle.getInt("content_price_type")) {
						mPriceView.setText(R.string.free);
						mPriceView.setVisibility(View.VISIBLE);
						mPriceViewBg.setVisibility(View.VISIBLE);
					} else {
						mPriceView.setVisibility(View.INVISIBLE);
						mPriceViewBg.setVisibility(View.INVISIBLE);
					}
				}

				// setRotation needs API 11, so older devices get a 50 ms rotate animation whose
				// fillAfter keeps the label at 45 degrees.
				if (Build.VERSION.SDK_INT < 11) {
					RotateAnimation anim = new RotateAnimation(0, 45);
					anim.setDuration(50);
					anim.setFillAfter(true);
					mPriceView.startAnimation(anim);
				} else {
					mPriceView.setRotation(45);
				}
			}
			
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.back_btn:
					finish();
					break;
				case R.id.search_btn:
					startActivity(new Intent(MediaDetailFragmentActivity.this, SearchFragmentActivity.class));
					break;
				case R.id.history_btn:
					SharedPreferences sp = 
							PreferenceManager.getDefaultSharedPreferences(MediaDetailFragmentActivity.this);
					final String token = sp.getString("account_token", "");
					// An empty or missing token sends the user to login with request code 1;
					// otherwise the watch list opens directly.
					if (TextUtils.isEmpty(token)) {
						Intent loginIntent = new Intent(MediaDetailFragmentActivity.this, LoginActivity.class);
						startActivityForResult(loginIntent, 1);
					} else {
						startActivity(new Intent(MediaDetailFragmentActivity.this, WatchListActivity.class));
					}
					break;
				case R.id.ad_banner_close:
					// The close button gets this listener only in setBannerAD, which also creates
					// the handler used here.
					findViewById(R.id.ad_banner_p).setVisibility(View.GONE);
					refreshAdHandler.removeRefreshView(adBannerView);
					break;
			}
		}
	};

	private void initTabView() {
		// Builds one tab view per entry with equal weight 1, and each click listener keeps its
		// index so a tap moves the pager. With no tabs nothing is built and mTabContainerView
		// stays null.
		mTabList = getTabList();
		if ((mTabList != null) && (mTabList.size() > 0)) {
			
			int category = mDetailInfoBundle.getInt(
					"content_category", -1);
			
			mTabContainerView = (LinearLayout) findViewById(R.id.tab_container);
			LayoutInflater mLayoutInflater = getLayoutInflater();
			LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
			TextView tabTextView = null;
			int iTabSize = mTabList.size();
			for (int i = 0; i < iTabSize; i++) {
				tabTextView = (TextView) mLayoutInflater.inflate(R.layout.tab_item, null);
				// Event content (category 3) centres its only tab vertically and leaves it
				// unselected. Other categories select the first tab, matching mCurrentTabIndex
				// starting at 0.
				if (category == 3) {
					tabTextView.setGravity(Gravity.CENTER_VERTICAL);
				}
				tabTextView.setText(mTabList.get(i).first);
				tabTextView.setOnClickListener(new MyOnClickListener(i));
				mTabContainerView.addView(tabTextView, params);
			}
			if (category != 3) {
				mTabContainerView.getChildAt(0).setSelected(true);
			}
		}
	}

	private void initViewPager() {
		DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mViewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps pages up to two positions away alive, so with at most three tabs
		// every page stays created while swiping.
		mViewPager.setOffscreenPageLimit(2);

		mViewPager.setOnPageChangeListener(new MyMediaOnPageChangeListener());
	}

	private void refreshUI() {
		if (mDetailInfoBundle != null) {
			String contentName = mDetailInfoBundle.getString("content_name");
			// An empty name leaves the title view as the layout defines it.
			if (!TextUtils.isEmpty(contentName)) {
				TextView titleView = (TextView) findViewById(R.id.title);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(contentName);
			}
		}
	}

	private class DetailPagerAdapter extends FragmentStatePagerAdapter{

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			
			Bundle bundle = getBundle();
			Fragment frag = null;
			// An index past the list yields null, as does a class name that
			// Utils.instantiateFragment cannot build. Every page gets the same detail bundle as
			// its arguments.
			if (index < mTabList.size()) {
				Pair<String, String> tabItem = mTabList.get(index);
				frag = Utils.instantiateFragment(tabItem.second);
				if (frag != null) {
					frag.setArguments(bundle);
				}
			}
			return frag;
		}

		@Override
		public int getCount() {
			// Returns 0 before the tab list exists, so the pager shows no pages.
			return mTabList == null ? 0 : mTabList.size();
		}
	}

	public class MyMediaOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int cur) {
			// Clears the old tab's selection before marking the new one, so only one tab view is
			// selected. Indexes match because tab views were added in list order.
			mTabContainerView.getChildAt(mCurrentTabIndex).setSelected(false);
			mTabContainerView.getChildAt(cur).setSelected(true);
			mCurrentTabIndex = cur;
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Switch tab
			mViewPager.setCurrentItem(index);
		}
	}

	private void loadPoster() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager
				.findFragmentByTag(PLAYER_FRAGMENT_TAG);
		if (fragment != null) {
			((NexPlayerFragment) fragment).setFragmentComponent();
		}
		
		mPreview.setVisibility(View.VISIBLE);
		LocalCacheManager scm = LocalCacheManager.getInstance();
		ImageFetcher fetcher = null;
		if (scm != null) {
			fetcher = scm.getImagePreviewFetcher();
		}
		
		Resources res = getResources();
		// getDimension returns pixels for the current density, and the casts drop the fraction.
		int width = (int) res.getDimension(R.dimen.poster_width_for_server);
		int height = (int) res.getDimension(R.dimen.poster_height_for_server);
		
		StringBuilder strBuilder = new StringBuilder();
		// The hero shot is preferred over the thumbnail, and _width_height is appended; for
		// example, path x with 300 and 450 becomes x_300_450.
		String strHeroShot = mDetailInfoBundle.getString("hero_shot_path");
		if (TextUtils.isEmpty(strHeroShot)) {
			strBuilder.append(mDetailInfoBundle.getString("content_thumbnail_url"))
			  .append("_")
			  .append(width)
			  .append("_")
			  .append(height);
		} else {
			strBuilder.append(mDetailInfoBundle.getString("hero_shot_path"))
			  .append("_")
			  .append(width)
			  .append("_")
			  .append(height);
		}
		
		// Without an image fetcher the poster view is left as it is and nothing loads.
		if (fetcher != null) {
			mPosterView.setVisibility(View.VISIBLE);
			fetcher.loadImage(strBuilder.toString(), mPosterView);
		}
		
		// Looked up here, so beforeStartPlay and hidePlayProgressBar work only after loadPoster
		// has run.
		mPlayProgressBar = findViewById(R.id.progress_layout);
		
		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MediaDetailFragmentActivity.this);
				sp.getBoolean("wifi_only", false);
				// Mobile data shows a toast and still plays. No network shows a toast and returns
				// before any task starts. Other states play without a message.
				int connState = Utils.detectNetwork(MediaDetailFragmentActivity.this);
				switch (connState) {
					case Constants.NET_LINK_TYPE_MOBILE:
						// Warn about cellular streaming, but still play.
						Toast toast = Toast.makeText(MediaDetailFragmentActivity.this, R.string.stream_under_cellular, 
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					case Constants.NET_LINK_TYPE_ERROR:
						toast = Toast.makeText(MediaDetailFragmentActivity.this, R.string.net_unavailable, 
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
				}
				// onCreate stored the intent's episode id in the bundle, -1 when absent. Only a
				// positive id is passed on, so -1 or 0 starts the product without an episode.
				mEpisodeId = mDetailInfoBundle.getLong(EPISODE_ID, 0);
				// Replaces the previous task reference, so onDestroy cancels the latest task.
				mStartPlayTask = new StartPlayContentTask(MediaDetailFragmentActivity.this, 
						mDetailInfoBundle) {
					@Override
					protected void onPostExecute(Bundle result) {
						super.onPostExecute(result);
						// Runs after the play view has been set up or reset. It records a play
						// only when the start result was not null. The cast to int truncates product
						// ids above Integer.MAX_VALUE.
						if (result != null) {
							new RecordPlayThread((int) MediaDetailFragmentActivity.this.mProductId).start();
						}
					}
				};
				if (mEpisodeId > 0) {
					mStartPlayTask.execute(mProductId, mEpisodeId);
				} else {
					mStartPlayTask.execute(mProductId);
				}
			}

		});
	}

	/**
	 * Tag shared by every lookup and replace of the player fragment in R.id.preview.
	 */
	private static final String PLAYER_FRAGMENT_TAG = "media_player_fragment_tag";

	private void showProgress(boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Play-button form of StartPlayTask: it hides the poster and price before running and, on
	 * success, puts the player into the preview area.
	 */
	public class StartPlayContentTask extends StartPlayTask {

		public StartPlayContentTask(FragmentActivity ac, Bundle info) {
			super(ac, info);
		}
		
		@Override
		protected void onPreExecute() {
			beforeStartPlay();
			// The button stays disabled until the task finishes, which blocks a second start while
			// one is running.
			mPlayBtn.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			hidePlayProgressBar();
			// A null result re-enables the button and restores the poster, play button and price.
			if (result == null) {
				mPlayBtn.setEnabled(true);
				resetPlay();
			} else {
				// Add player fragment
				Log.i(MediaDetailFragmentActivity.TAG, "-------------- start add fragment --------------");
				Fragment playerFragment = new NexPlayerFragment();
				FragmentManager fm = getSupportFragmentManager();
				Bundle bundle = new Bundle();
				bundle.putBoolean("init_player", true);
				if (result.getInt("is_vm_content") == 0) {
					bundle.putBoolean("initVMDRM", false);
				} else {
					bundle.putBoolean("initVMDRM", true);
				}
				
				playerFragment.setArguments(bundle);
				// The player is added hidden, and executePendingTransactions applies the replace
				// at once. The setPreview call below then finds it added and hidden, shows it and
				// passes the arguments.
				fm.beginTransaction().replace(R.id.preview, playerFragment, PLAYER_FRAGMENT_TAG).hide(playerFragment).commit();

				fm.executePendingTransactions();
				Log.i(MediaDetailFragmentActivity.TAG, "-------------- end add fragment --------------");

				// Start play
				mArgs.putString("theSimpleUrl", result.getString("url"));
				mArgs.putInt("selectedItem", 0);
				mArgs.putInt("isVMContent", result.getInt("is_vm_content"));
				mArgs.putInt("played_time", result.getInt("played_time"));
				mArgs.putParcelableArrayList("hls_profile_list", result.getParcelableArrayList("hls_profile_list"));
				mArgs.putLong("episode_id", result.getLong("episode_id", 0L));

				Log.i(MediaDetailFragmentActivity.TAG, "------------- put args ----------");
				Log.i(MediaDetailFragmentActivity.TAG, "theSimpleUrl: " + result.getString("url"));
				Log.i(MediaDetailFragmentActivity.TAG, "isVMContent: " + result.getInt("is_vm_content"));
				
				setPreview(mArgs);
				mPlayBtn.setEnabled(true);
			}
		}
	};

	public void beforeStartPlay() {
		// Hides the poster overlays and shows the play progress view. The price is hidden even if
		// it had text, and resetPlay brings it back.
		mPlayBtn.setVisibility(View.INVISIBLE);
		mPosterView.setVisibility(View.INVISIBLE);
		
		mPriceView.setVisibility(View.INVISIBLE);
		mPriceViewBg.setVisibility(View.INVISIBLE);
		
		mPlayProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void hidePlayProgressBar() {
		mPlayProgressBar.setVisibility(View.INVISIBLE);
	}

	public void resetPlay() {
		mPlayBtn.setVisibility(View.VISIBLE);
		mPosterView.setVisibility(View.VISIBLE);
		// The price returns only if setPriceView gave it text, so an unset label stays hidden.
		if (!TextUtils.isEmpty(mPriceView.getText())) {
			mPriceView.setVisibility(View.VISIBLE);
			mPriceViewBg.setVisibility(View.VISIBLE);
		}
	}

	public void resetPoster(boolean show) {
		mPlayBtn.setVisibility(View.VISIBLE);
		mPosterView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(mPriceView.getText())) {
			mPriceView.setVisibility(View.VISIBLE);
			mPriceViewBg.setVisibility(View.VISIBLE);
		}
		// Forces portrait first. The player fragment is then shown or hidden only when its state
		// differs from show, and nothing changes if no player is added.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment frgmt = fm.findFragmentByTag(PLAYER_FRAGMENT_TAG);
		if (frgmt != null && frgmt.isAdded()) {
			if (frgmt.isHidden()) {
				if (show) {
					fm.beginTransaction().show(frgmt).commit();
				}
			} else {
				if (!show) {
					fm.beginTransaction().hide(frgmt).commit();
				}
			}
		}
	}

	public void showPoster(boolean show) {
		if (show) {
			mPosterView.setVisibility(View.VISIBLE);
		} else {
			mPosterView.setVisibility(View.INVISIBLE);
		}
	}

	public void setPreview(Bundle args) {
		if (args == null) {
			return;
		}
		// Add player fragment
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(PLAYER_FRAGMENT_TAG);
		// Reuses the tagged player when present. An added player is shown and given new arguments.
		// Otherwise a new player is set up as the play button sets one up, then given them.
		if (fragment == null) {
			fragment = new NexPlayerFragment();
		}
		boolean added = fragment.isAdded();
		if (added) {
			Log.i(TAG, "---------- fragment.isAdded() is true ---------");
			if (fragment.isHidden()) {
				fm.beginTransaction().show(fragment).commit();
			}
			((NexPlayerFragment) fragment).updateArguments(args);
		} else {
			Log.i(TAG, "---------- fragment.isAdded() is false ---------");
			Bundle init = new Bundle();
			init.putBoolean("init_player", true);
			// Any non-zero isVMContent sets initVMDRM, the same rule the play task uses.
			init.putBoolean("initVMDRM", args.getInt("isVMContent") != 0);
			fragment.setArguments(init);
			fm.beginTransaction().replace(R.id.preview, fragment, PLAYER_FRAGMENT_TAG).commit();
			// Runs the replace immediately, so the fragment is added before it receives the
			// arguments.
			fm.executePendingTransactions();
			((NexPlayerFragment) fragment).updateArguments(args);
		}
	}

	/**
	 * Reports one play of a product on its own thread so the UI thread does not wait. A missing
	 * manager or client skips the report, and any exception is printed and dropped.
	 */
	public static class RecordPlayThread extends Thread {

		private int mProductId = -1;

		public RecordPlayThread(int id) {
			mProductId = id;
		}

		@Override
		public void run() {
			ClientManager cm = ClientManager.getInstance();
			if (cm != null) {
				ProductClient client = cm.getContentClient();
				if (client != null) {
					try {
						client.recordPlay(mProductId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
