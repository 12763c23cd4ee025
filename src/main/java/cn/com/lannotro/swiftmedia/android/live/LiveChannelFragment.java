/*
 * Shows a live-TV screen: a row of channel tabs, an optional second row of sub-channel tabs, a
 * preview area that holds either a poster or a player child fragment, and a row of date tabs tied
 * to a pager of per-day listing pages. onCreateView builds the views and starts
 * GetLiveChannelTask; its result picks the starting channel and builds the tab rows. Every channel
 * change, subscription return or countdown end runs one GetLiveChannelDetailTask, whose result
 * decides whether to count down to the start, show the poster and subscribe button, or start the
 * player with a URL chosen by CDN probing. The fields mGetChannelDetailTask, mDownloadUrlTask, the
 * two current indices and clickSubscribeFrom are shared across these callbacks, and
 * clickSubscribeFrom selects which row the current channel is read from. A repeating token check
 * runs from onStart until onStop.
 */
package cn.com.lannotro.swiftmedia.android.live;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.Constants;
import cn.com.lannotro.swiftmedia.android.MainActivity;
import cn.com.lannotro.swiftmedia.android.SubscriptionChannelActivity;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelDetail;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelItem;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackage;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.player.NexPlayerFragment;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.DownloadIconTask;
import cn.com.lannotro.swiftmedia.android.utils.DownloadUrlTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageWorker;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ph.com.smart.viewstream.R;

public class LiveChannelFragment extends Fragment {
    private static final String TAG = "LiveChannelFragment";
    /**
     * Tag under which the player child fragment is added. Every show, hide, remove and replace
     * looks the player up by this tag, so exactly one player slot exists in the preview container.
     */
    private static final String PLAYER_FRAGMENT_TAG = "media_player_fragment_tag";
    public static final int VIEW_STREAM_CHANNEL_ID = 1;
    private FragmentActivity mFragmentActivity = null;
    private View mRootView = null;
    private View mPreview = null;
    /**
     * Top-row channels returned by GetLiveChannelTask. It stays null until that task delivers, so
     * paths that index it directly (subscribe click, countdown end, activity result) assume the
     * list has loaded.
     */
    private List<LiveChannelItem> mLiveChannelItemList = null;
    private List<String> mDateList = null;

    private ViewGroup mChannelTabContainer = null;
    /**
     * Index of the current top-row channel. It is -1 until the list loads, then set to the first
     * item flagged current, or 0. Because tabs are added in list order, it is also the child index
     * of that tab in mChannelTabContainer.
     */
    private int mCurrentChannelIndex = -1;
    /**
     * The one channel-detail load currently owned by the fragment. Callers cancel it when it is
     * RUNNING or PENDING before assigning a new one, so only the newest channel choice keeps a
     * live load.
     */
    private GetChannelDetailTask mGetChannelDetailTask = null;
    private CheckPurchaseTask mCheckPurchaseTask = null;

    private HorizontalScrollView mDateTabsScrollView = null;
    private ViewGroup mDateTabContainer = null;
    private ViewPager mViewPager = null;
    /**
     * Selected date tab and pager page. 0 is the "today" tab; resetDateItems returns it to 0 after
     * every detail load.
     */
    private int mCurrentDateIndex = 0;
    private DatePagerAdapter mDatePagerAdapter = null;
    private Button mSubscribeButton = null;

    private ImageView mPosterImageView = null;
    private TextView mWaitingTimeTextView = null;
    private TextView mWaitingTimeBackView = null;

    /**
     * Remaining ticks before a not-yet-started channel begins. It is set from the detail's start
     * offset and decremented once per run of mUpdateWaitTimeRunnable.
     */
    private long mWaitingTime = 0;

    private Handler mMainHandler = null;

    /**
     * Screen width measured once in setUI. It sizes the preview height there and bounds the
     * date-tab scrolling in onPageSelected.
     */
    private int mWindowWidth = 0;
    private int mDateScrollX = 0;
    private int mDateTabWidth = 0;

    private ImageWorker mImageWorker = null;

    /**
     * Normal gap between token checks: 60 * 1000 = 60,000 ms, one minute.
     */
    private static final int CHECK_TOKEN_VALIDITY_TIME = 60 * 1000;
    // 12 hours(12*60*60*1000)
    private static final int CHECK_TOKEN_VALIDITY_TIME_2 = 12*60*60*1000;
    /**
     * The two constants bound a fixed window of wall-clock time; while System.currentTimeMillis()
     * lies inside it, the token check repeats every CHECK_TOKEN_VALIDITY_TIME_2 (12 hours) instead
     * of every minute.
     */
    private static final long MAY_3_START_TIME = 1430582400000L;
    private static final long MAY_3_END_TIME = 1430668800000L;

    // Second Row
    private int mExtraTabWidth = 0;
    private ViewGroup mExtraLayout = null;
    private HorizontalScrollView mExtraTabsScrollView = null;
    private ViewGroup mExtraTabContainer = null;
    /**
     * Index into mCurrentLiveChannelItemsArray of the current sub-channel. It is reset to 0
     * whenever the sub-channel row is rebuilt, matching the first tab that initExtraTabView
     * selects, and set to -1 by setExtraTabUnSelected.
     */
    private int mCurrentExtraChannelIndex = 0;
    /**
     * Sub-channels of the current top-row channel, replaced by setExtraTabViewDisplay; null or
     * empty means the second row is hidden.
     */
    private LiveChannelItem[] mCurrentLiveChannelItemsArray = null;


    // Subscription
    private static final int REQUEST_CODE_SUBSCRIBE = 0x00A;
    private LiveChannelPackage mLiveChannelPackage = null;
    /**
     * Which row the current channel comes from: 0 means the top-row entry at mCurrentChannelIndex,
     * 1 means the sub-channel at mCurrentExtraChannelIndex. Every reload, subscribe and countdown
     * path branches on it.
     */
    private int clickSubscribeFrom = 0;


    /**
     * The CDN probe in flight. The first probe's listener replaces it with a second probe, and
     * both listeners read the URL and CDN id list back from whatever task this field holds at
     * callback time.
     */
    private DownloadUrlTask mDownloadUrlTask = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LiveChannelFragment() {
    }

    /**
     * Resolves the activity and handler first, because setUI reads the activity's display, then
     * loads the channel list asynchronously. If the local cache manager cannot be initialised, the
     * activity is finished and no view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "-------------- onCreateView -------------");
        mFragmentActivity = getActivity();
        mMainHandler = new Handler();

        mRootView = inflater.inflate(R.layout.live_channel, null);
        // Set fragment UI
        setUI();

        // The cache manager is created lazily here when no instance exists yet; a second null
        // means initialisation failed and the screen cannot load images, so it gives up.
        LocalCacheManager localCacheManager = LocalCacheManager.getInstance();
        if (localCacheManager == null) {
            LocalCacheManager.init(mFragmentActivity.getApplication());
            localCacheManager = LocalCacheManager.getInstance();
            if (localCacheManager == null) {
                mFragmentActivity.finish();
                return null;
            }
        }

        // Image loader shared by showHeroshot and the not-purchased branch of the detail result.
        mImageWorker = localCacheManager.getImagePreviewFetcher();

        // get live channel list
        new GetLiveChannelTask(mFragmentActivity) {
            // Runs with the loaded list. The starting channel is the first item whose getCurrent()
            // is true, e.g. flags [false, true, true] give index 1; with no flagged item it falls
            // back to 0. A null or empty list leaves the screen without tabs or pager.
            @Override
            protected void onPostExecute(List<LiveChannelItem> liveChannelItems) {
                mLiveChannelItemList = liveChannelItems;
                if (mLiveChannelItemList != null && mLiveChannelItemList.size() > 0) {
                    for (int j = 0; j < mLiveChannelItemList.size(); j++) {
                        // Find out current item: The order of current is from
                        // now this live
                        // All the live item will sort from now this live item.
                        Log.i(TAG, "live channel item info: " + mLiveChannelItemList.get(j).getName() + " "
                                + mLiveChannelItemList.get(j).getCurrent());
                        if (mLiveChannelItemList.get(j).getCurrent()) {
                            mCurrentChannelIndex = j;
                            break;
                        }
                    }

                    if (mCurrentChannelIndex == -1) {
                        // default channel
                        mCurrentChannelIndex = 0;
                    }

                    // Hides any existing player so the hero shot loaded next is what the preview
                    // shows.
                    hideFragment();
                    showHeroshot(mLiveChannelItemList.get(mCurrentChannelIndex).getHeroShot());

                    loadPoster();
                    // initChannelItem starts the first detail load, whose result calls
                    // resetDateItems and needs the date tabs and pager; those are built by the two
                    // calls below within this same callback.
                    initChannelItem();

                    // init second row
                    mCurrentExtraChannelIndex = 0;
					// The second row starts on its first sub-channel, so the index is set to 0
					// before the row is built.
					setExtraTabViewDisplay(mCurrentChannelIndex);
                    initDateTabView();
                    initViewPager();
                }
            }
        }.execute();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the token-check chain; the runnable reposts itself, so one post here keeps it
        // running until onStop removes it.
        mMainHandler.post(mCheckTokenValidityRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The next onStart posts the check again: one chain at a time, none once the screen is gone.
        mMainHandler.removeCallbacks(mCheckTokenValidityRunnable);
    }

    /**
     * On hide, removes the player and cancels a pending detail load so nothing plays off screen.
     * On show with no attached player, reloads the detail for the current channel from the row
     * that clickSubscribeFrom names; the size checks skip the reload when the lists have not
     * loaded yet.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (hidden) {
            if (fragment != null && fragment.isAdded()) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                // Forces the removal to run now instead of on the next main-thread pass, so a
                // quick hide-then-show sees no player and reloads.
                fragmentManager.executePendingTransactions();
            }
            // If user press back button, need cancel all status fluctuate.
            if (mGetChannelDetailTask != null
                    && (mGetChannelDetailTask.getStatus() == AsyncTask.Status.RUNNING || mGetChannelDetailTask
                    .getStatus() == AsyncTask.Status.PENDING)) {
                mGetChannelDetailTask.cancel(true);
            }
        } else {
            if (fragment == null || !fragment.isAdded()) {
                if (mGetChannelDetailTask != null
                        && (mGetChannelDetailTask.getStatus() == AsyncTask.Status.RUNNING || mGetChannelDetailTask
                        .getStatus() == AsyncTask.Status.PENDING)) {
                    mGetChannelDetailTask.cancel(true);
                }
                mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity);
                if (clickSubscribeFrom == 0) {
                    if (mLiveChannelItemList != null && mLiveChannelItemList.size() > mCurrentChannelIndex) {
                        mGetChannelDetailTask.execute(mLiveChannelItemList.get(mCurrentChannelIndex).getChannelId());
                    }
                } else {
                    if (mCurrentLiveChannelItemsArray != null
                            && mCurrentLiveChannelItemsArray.length > mCurrentExtraChannelIndex) {
                        mGetChannelDetailTask.execute(mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getChannelId());
                    }
                }
            }
        }
    }

    /**
     * Landscape hides both tab rows and the detail area and lets the preview fill the parent.
     * Portrait restores them, shows the second row only when the current channel has sub-channels,
     * and recomputes the 16:9 preview height from the current width, e.g. 720 px wide gives 720 *
     * 9 / 16 = 405 px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mRootView.findViewById(R.id.channel_tab_container).setVisibility(View.GONE);
                mExtraLayout.setVisibility(View.GONE);
                mRootView.findViewById(R.id.detail_container).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mPreview.setLayoutParams(params);

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Log.i(TAG, "*** Configuration.ORIENTATION_PORTRAIT");
                mRootView.findViewById(R.id.channel_tab_container).setVisibility(View.VISIBLE);
                if (mCurrentLiveChannelItemsArray != null && mCurrentLiveChannelItemsArray.length > 0) {
                    Log.i(TAG, "*** mCurrentLiveChannelItemsArray != null && mCurrentLiveChannelItemsArray.length > 0");
                    mExtraLayout.setVisibility(View.VISIBLE);
                } else {
                    mExtraLayout.setVisibility(View.GONE);
                }
                mRootView.findViewById(R.id.detail_container).setVisibility(View.VISIBLE);

                Display display = mFragmentActivity.getWindowManager().getDefaultDisplay();
                int width;
                // Picks the width source by API level: getSize on newer platforms, the older
                // getWidth otherwise; both yield the screen width in pixels.
                if (Utils.hasIcecreamSandwich()) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                } else {
                    width = display.getWidth();
                }
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (width * 9) / 16);
                mPreview.setLayoutParams(params);

                break;
            default:
                break;
        }
    }


    /**
     * Removes the player before the view goes away; commitAllowingStateLoss lets the removal go
     * through even if state has already been saved at this point.
     */
    @Override
    public void onDestroyView() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        super.onDestroyView();
    }

    /**
     * Binds the preview, subscribe button, second-row layout, poster and tip views. It needs
     * mRootView and mFragmentActivity already set. The preview height is width * 9 / 16 in integer
     * math, e.g. 1080 px gives 9720 / 16 = 607 px.
     */
    public void setUI() {
        mPreview = (View) mRootView.findViewById(R.id.preview);
        mSubscribeButton = (Button) mRootView.findViewById(R.id.subscribe_btn);
        mSubscribeButton.setOnClickListener(mClickListener);
        mExtraLayout = (LinearLayout) mRootView.findViewById(R.id.extra_tab_layout);

        Display display = mFragmentActivity.getWindowManager().getDefaultDisplay();
        if (Utils.hasIcecreamSandwich()) {
            Point size = new Point();
            display.getSize(size);
            mWindowWidth = size.x;
        } else {
            mWindowWidth = display.getWidth();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mWindowWidth * 9 / 16);
        mPreview.setLayoutParams(params);

        mPosterImageView = (ImageView) mRootView.findViewById(R.id.poster);
        mWaitingTimeTextView = (TextView) mRootView.findViewById(R.id.tips);
        mWaitingTimeBackView = (TextView) mRootView.findViewById(R.id.back_tip);
    }

    /**
     * Checks the stored "account_token" (empty string when absent) on the thread pool. Only an
     * explicit false result sends the user back to login and finishes the activity; a null result
     * is ignored. Each run schedules the next run itself, so the chain continues until onStop
     * removes the pending callback.
     */
    private Runnable mCheckTokenValidityRunnable = new Runnable() {
        @Override
        public void run() {
            Utils.showLog(TAG, "CheckTokenValidity Runnable", "System.currentTimeMillis", String.valueOf(System.currentTimeMillis()));
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mFragmentActivity);
            new TokenValidityTask(mFragmentActivity) {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean != null && !aBoolean) {
                        Utils.reLogin(mFragmentActivity);
                        mFragmentActivity.finish();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, preference.getString("account_token", ""));
            long timestamp = System.currentTimeMillis();
            // Chooses the delay for the next check: 12 hours inside the constant window, one
            // minute outside it; both bounds are inclusive.
            if (timestamp >= MAY_3_START_TIME && timestamp <= MAY_3_END_TIME) {
                mMainHandler.postDelayed(mCheckTokenValidityRunnable, CHECK_TOKEN_VALIDITY_TIME_2);
            } else {
                mMainHandler.postDelayed(mCheckTokenValidityRunnable, CHECK_TOKEN_VALIDITY_TIME);
            }
        }
    };

    /**
     * Countdown tick posted by the detail result when the start time is still ahead. Each run
     * subtracts one and reposts itself after 1000 ms. When the count reaches zero or below, it
     * starts a fresh detail load for the current channel, which re-evaluates the start time and
     * either plays or counts again.
     */
    private Runnable mUpdateWaitTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mWaitingTime--;
            if (mWaitingTime <= 0) {
                // Reach the StartTime
                mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity);
				if (clickSubscribeFrom == 0) {
                    // The row is chosen by clickSubscribeFrom, as in every reload path; the lists
                    // are assumed loaded because a countdown only starts from a detail result.
                    mGetChannelDetailTask.execute(mLiveChannelItemList.get(mCurrentChannelIndex).getChannelId());
                } else {
                    mGetChannelDetailTask.execute(mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getChannelId());
                }
                mPosterImageView.setVisibility(View.INVISIBLE);
            } else {
                mMainHandler.postDelayed(mUpdateWaitTimeRunnable, 1000);
            }

        }
    };

    /**
     * Handles the subscribe button. It copies id, name, price, end time, subscribe page, policy
     * lifetime and package from the current channel, taken from the row named by
     * clickSubscribeFrom, into the intent extras. It then opens the subscription screen for a
     * result and hides the button until the next detail result sets its visibility again.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.subscribe_btn:

                    Intent intent = new Intent(mFragmentActivity, SubscriptionChannelActivity.class);
                    int channelId = -1;
                    String channelName = "";
                    double channelPrice = -1;
                    long endTime = 0;
                    String subscribPage = "";
                    int policyLifeTime = -1;
                    if (clickSubscribeFrom == 0) {
                        channelId = mLiveChannelItemList.get(mCurrentChannelIndex).getChannelId();
                        channelName = mLiveChannelItemList.get(mCurrentChannelIndex).getName();
                        channelPrice = mLiveChannelItemList.get(mCurrentChannelIndex).getPrice();
                        endTime = mLiveChannelItemList.get(mCurrentChannelIndex).getEndTime();
                        subscribPage = mLiveChannelItemList.get(mCurrentChannelIndex).getSubscribePage();
                        policyLifeTime = mLiveChannelItemList.get(mCurrentChannelIndex).getPolicyLifeTime();
                        mLiveChannelPackage = mLiveChannelItemList.get(mCurrentChannelIndex).getLiveChannelPackage();
                    } else {
                        channelId = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getChannelId();
                        channelName = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getName();
                        channelPrice = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getPrice();
                        endTime = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getEndTime();
                        subscribPage = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getSubscribePage();
                        policyLifeTime = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getPolicyLifeTime();
                        mLiveChannelPackage = mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getLiveChannelPackage();
                    }
                    Log.i(TAG, "Channel Id: " + channelId);
                    Log.i(TAG, "Channel Name: " + channelName);

                    intent.putExtra("channel_id", channelId);
                    intent.putExtra("channel_name", channelName);
                    intent.putExtra("end_time", endTime);
                    intent.putExtra("subscribe_page", subscribPage);
                    intent.putExtra("price", channelPrice);
                    intent.putExtra("policy_life_time", policyLifeTime);
                    // The subscription screen receives the same 0/1 row flag, next to the channel
                    // data.
                    intent.putExtra("subscribe_from", clickSubscribeFrom);
                    if (mLiveChannelPackage != null) {
                        Log.i(TAG, "LiveChannelPackage: " + mLiveChannelPackage.getLiveChannelPackageItems()[0].getName());
                    } else {
                        Log.i(TAG, "LiveChannelPackage: null");
                    }
                    intent.putExtra("live_channel_package", mLiveChannelPackage);
                    intent.putExtra("vod_enabled", false);
                    // The result returns to onActivityResult with REQUEST_CODE_SUBSCRIBE, which
                    // triggers a reload of the channel's purchase state.
                    startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                    v.setVisibility(View.INVISIBLE);

                    break;
            }
        }
    };

    /**
     * Asks the account service whether a channel is purchased. params[0] is the channel id and
     * params[1] the item type. It returns null when no ClientManager exists, and false for fewer
     * than two params, an empty reply, a reply whose "valid" is not 1, or any exception. Only a
     * JSON reply with "valid" equal to 1 yields true, e.g. {"valid":1} gives true and {"valid":0}
     * gives false.
     */
    public static class CheckPurchaseTask extends AsyncTask<Integer, Void, Boolean> {

        private Activity mActivity;
        private int mChannelId;
        private long subscriptionId = -2;

        public CheckPurchaseTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }

            if (params == null || params.length < 2) {
                // Invalid params
                return false;
            }

            AccountService accountService = clientManager.getAccountService();
            try {
                // Stored before the call so that subclasses can read it back in onPostExecute
                // through getChannelId.
                mChannelId = params[0];
                String result = accountService.checkPurchase(mChannelId, params[1]);
                if (TextUtils.isEmpty(result)) {
                    return false;
                }

                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("valid") == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.toastErrorMessage(mActivity, e);
            }

            return false;
        }

        public int getChannelId() {
            return mChannelId;
        }

        public void setSubscriptionId(long subId) {
            this.subscriptionId = subId;
        }

        public long getSubscriptionId() {
            return this.subscriptionId;
        }
    }

    /**
     * Builds one equal-weight tab per top-row channel, each tagged with its channel id and bound
     * to its list index. It then selects the current tab and starts the first detail load. It does
     * nothing when the list is null or empty.
     */
    public void initChannelItem() {
        if (mLiveChannelItemList == null || mLiveChannelItemList.size() <= 0) {
            return;
        }

        mChannelTabContainer = (LinearLayout) mRootView.findViewById(R.id.channel_tab_container);
        LayoutInflater layoutInflater = LayoutInflater.from(mFragmentActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        int iTabSize = mLiveChannelItemList.size();
        for (int i = 0; i < iTabSize; i++) {
            View tabItemView = layoutInflater.inflate(R.layout.tab_channel_item, null);
            ImageView image = (ImageView) tabItemView.findViewById(R.id.image_view);
            LiveChannelItem liveChannelItem = mLiveChannelItemList.get(i);

            // download logo icon
            Utils.showLog(TAG, "DownloadIconTask", "Logo URL", liveChannelItem.getLogo());
            String logo = liveChannelItem.getLogo();
            String mFileName = Utils.getFileName(logo);
            // A logo URL with no file name falls back to "tmp_file", so every such logo maps to
            // the same cache path.
            if (TextUtils.isEmpty(mFileName)) {
                mFileName = "tmp_file";
            }

            String localPath = Utils.generateCacheFile(mFragmentActivity, mFileName);
            File imageFile = null;
            try {
                imageFile = new File(localPath);
                // A cached icon is decoded straight from disk; otherwise DownloadIconTask fetches
                // it into the ImageView on the thread pool. Errors only log, so a tab may appear
                // without an icon.
                if (!imageFile.exists()) {
                    new DownloadIconTask(mFragmentActivity, logo, image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Log.d(TAG, "image file exists!");
                    Bitmap bm = BitmapFactory.decodeFile(localPath);
                    image.setImageBitmap(bm);
                }
            } catch (Exception e) {
                Log.v(TAG, "download files error:" + e.toString());
            }

            // The tag carries the channel id as an Integer; the click listener casts it back to
            // start the detail load.
            tabItemView.setTag(liveChannelItem.getChannelId());
            tabItemView.setOnClickListener(new ChannelOnClickListener(i));
            mChannelTabContainer.addView(tabItemView, params);
        }

        // select current
        View view = mChannelTabContainer.getChildAt(mCurrentChannelIndex);
        if (view != null) {
            view.setSelected(true);
        }

        Log.i(TAG, ">>>>>>>> mCurrentChannelIndex: " + mCurrentChannelIndex);
        // mCurrentChannelIndex is 0 or a found index here, so this bound holds for a non-empty
        // list.
        if (mCurrentChannelIndex < mLiveChannelItemList.size()) {
            mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity);
            mGetChannelDetailTask.execute(mLiveChannelItemList.get(mCurrentChannelIndex).getChannelId());
        }
    }

    /**
     * Click handler for one top-row tab, fixed to its list index. Clicking the tab that is already
     * current while the top row is the source does nothing. Otherwise it hides the player, shows
     * the hero shot, marks the top row as the source, moves the selection, rebuilds the
     * sub-channel row and replaces the detail load.
     */
    public class ChannelOnClickListener implements View.OnClickListener {
        private int index = 0;

        public ChannelOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Utils.printTimeStampLog(TAG, "start click item");
            if (mCurrentChannelIndex == index && clickSubscribeFrom == 0) {
                return;
            }

            hideFragment();
            showHeroshot(mLiveChannelItemList.get(index).getHeroShot());
            if (mCurrentChannelIndex == index && clickSubscribeFrom == 0) {
                setExtraTabUnSelected();
            }else {
                // This branch also covers clicking the parent tab of a playing sub-channel (same
                // index, clickSubscribeFrom 1): the source switches back to the top row and the
                // parent channel reloads.
                clickSubscribeFrom = 0;
                Object object = v.getTag();
                if (object != null) {
                    final Integer channelId = (Integer) object;
                    // Deselects the old tab by its stored index before taking the new one, so only
                    // one top-row tab shows as selected.
                    if (mCurrentChannelIndex >= 0) {
                        mChannelTabContainer.getChildAt(mCurrentChannelIndex).setSelected(false);
                    }
                    v.setSelected(true);
                    mCurrentChannelIndex = index;
                    Log.i(TAG, "=============== Current Live Channel Index ===============");
                    Log.i(TAG, "index: " + mCurrentChannelIndex);
                    // The rebuilt second row selects its first tab, so the sub-channel index goes
                    // back to 0 to match.
                    mCurrentExtraChannelIndex = 0;
                    setExtraTabViewDisplay(mCurrentChannelIndex);
                    // Assumes a detail task already exists; initChannelItem creates one once the
                    // list has loaded.
                    if (mGetChannelDetailTask.getStatus() == AsyncTask.Status.RUNNING
                            || mGetChannelDetailTask.getStatus() == AsyncTask.Status.PENDING) {
                        mGetChannelDetailTask.cancel(true);
                    }

                    mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity) {
                        @Override
                        protected void onPostExecute(LiveChannelDetail channelDetail) {
                            // Runs the normal detail handling first, then records the play on a
                            // separate thread so the account-service call stays off the main
                            // thread; failures are only printed.
                            super.onPostExecute(channelDetail);
                            new Thread() {
                                @Override
                                public void run() {
                                    // log play record
                                    ClientManager cm = ClientManager.getInstance();
                                    if (cm != null) {
                                        AccountService as = cm.getAccountService();
                                        if (as != null) {
                                            try {
                                                as.recordPlayChannel(channelId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.start();
                        }
                    };
                    mGetChannelDetailTask.execute(channelId);
                }
            }

        }
    }

    /**
     * Click handler for one sub-channel tab. Clicking the sub-channel that is already playing does
     * nothing. Otherwise it marks the second row as the source (clickSubscribeFrom 1), moves the
     * selection, cancels any pending detail load and loads this sub-channel, then records the play
     * in the background.
     */
    public class ExtraChannelOnClickListener implements View.OnClickListener {
        private int index = 0;

        public ExtraChannelOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Utils.printTimeStampLog(TAG, "start click item");

            if (mCurrentExtraChannelIndex == index && clickSubscribeFrom == 1) {
                return;
            }
            // set the Bg of Sub-channel
            hideFragment();
            showHeroshot(mCurrentLiveChannelItemsArray[index].getHeroShot());
            if (mCurrentExtraChannelIndex != index || clickSubscribeFrom != 1) {
                clickSubscribeFrom = 1;
                Object object = v.getTag();
                if (object != null) {
                    final Integer channelId = (Integer) object;
                    // The stored index can be -1 after setExtraTabUnSelected or out of range for a
                    // new array, so it is bounds-checked before deselecting the old tab.
                    if (mExtraTabContainer != null && mCurrentExtraChannelIndex >= 0
                            && mCurrentExtraChannelIndex < mCurrentLiveChannelItemsArray.length) {
                        mExtraTabContainer.getChildAt(mCurrentExtraChannelIndex).setSelected(false);
                    }
                    v.setSelected(true);
                    mCurrentExtraChannelIndex = index;
                    if (mGetChannelDetailTask.getStatus() == AsyncTask.Status.RUNNING
                            || mGetChannelDetailTask.getStatus() == AsyncTask.Status.PENDING) {
                        mGetChannelDetailTask.cancel(true);
                    }

                    // Same result handling as the top-row click: normal detail processing, then a
                    // play record for this sub-channel's id on a plain thread.
                    mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity) {
                        @Override
                        protected void onPostExecute(LiveChannelDetail channelDetail) {
                            super.onPostExecute(channelDetail);
                            new Thread() {
                                @Override
                                public void run() {
                                    // log play record
                                    ClientManager cm = ClientManager.getInstance();
                                    if (cm != null) {
                                        AccountService as = cm.getAccountService();
                                        if (as != null) {
                                            try {
                                                as.recordPlayChannel(channelId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.start();
                        }
                    };
                    mGetChannelDetailTask.execute(channelId);
                }
            }
        }
    }

    /**
     * Loads one channel's detail and resolves whether the user may watch it, then drives the
     * preview, subscribe button and date pager from the result. It reads and writes the enclosing
     * fragment's fields, so each instance is created on the main thread and replaces
     * mGetChannelDetailTask.
     */
    private class GetLiveChannelDetailTask extends GetChannelDetailTask {
        private int mChannelId = -1;
        private Boolean mCheckTokenValidResult = null;

        public GetLiveChannelDetailTask(Activity activity) {
            super(activity);
        }

        /**
         * Shows the poster while loading, so the preview is never blank between channels.
         */
        @Override
        protected void onPreExecute() {
            mPosterImageView.setVisibility(View.VISIBLE);
        }

        /**
         * The base class fetches the detail and token validity. A missing detail or an invalid
         * token gives null. For charged channels it calls checkPurchase with params[0] and an item
         * type of params[1], or 4 when only one param is given, and sets the detail's validity
         * from "valid" == 1. Cancellation is checked between the steps and turns into a null
         * result. An exception only toasts and returns the detail with its validity unchanged.
         */
        @Override
        protected LiveChannelDetail doInBackground(Integer... params) {
            LiveChannelDetail liveChannelDetail = super.doInBackground(params);
            mCheckTokenValidResult = super.getTokenValid();
            if (liveChannelDetail == null || !mCheckTokenValidResult) {
                return null;
            }

            Log.e(TAG, "isCharge: " + liveChannelDetail.isCharge());
            if (liveChannelDetail.isCharge()) {
                // Check purchase
                Utils.printTimeStampLog(TAG, "start check purchase");
                long timeStamps = System.currentTimeMillis();
                ClientManager clientManager = ClientManager.getInstance();
                if (clientManager == null) {
                    return null;
                }

                if (params == null) {
                    return null;
                }

                AccountService accountService = clientManager.getAccountService();
                try {
                    if (isCancelled()) {
                        return null;
                    }

                    mChannelId = params[0];
                    // item type of a live channel
                    int itemType = 4;
                    if (params.length == 2) {
                        itemType = params[1];
                    }

                    String result = accountService.checkPurchase(mChannelId, itemType);
                    Utils.printTimeLength(TAG, "end check purchase", timeStamps);
                    Log.e(TAG, "Result: " + result);
                    if (isCancelled()) {
                        return null;
                    }

                    if (TextUtils.isEmpty(result)) {
                        liveChannelDetail.setValid(false);
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("valid") == 1) {
                            liveChannelDetail.setValid(true);
                        } else {
                            liveChannelDetail.setValid(false);
                        }

                        if (isCancelled()) {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.toastErrorMessage(mActivity, e);
                }
            }

            return liveChannelDetail;
        }

        /**
         * Token false relaunches login and finishes the activity. A null detail clears the pager
         * and stops. A start time still in the future starts the countdown. Otherwise the
         * countdown stops, and a valid channel starts the player while an invalid one shows the
         * poster and subscribe button. An expired channel hides the subscribe button in either
         * case, and the date pager is reset to today with the channel's listing.
         */
        @Override
        protected void onPostExecute(LiveChannelDetail liveChannelDetail) {
            if (mCheckTokenValidResult != null && !mCheckTokenValidResult) {
                Utils.reLogin(mFragmentActivity);
                mFragmentActivity.finish();
            }
            if (liveChannelDetail == null) {
                // With a null detail, resetDateItems selects today and leaves the pager with no
                // adapter, so no listing pages show.
                resetDateItems(liveChannelDetail);
                return;
            }

            long startTime = liveChannelDetail.getStartTime();
            long endTime = liveChannelDetail.getEndTime();
            long mDRM = liveChannelDetail.getDrm();
            Log.e(TAG, "StartTime: " + startTime);
            Log.e(TAG, "EndTime: " + endTime);
            Log.e(TAG, "Live Channel Current Time: " + liveChannelDetail.getCurrentTime());
            Log.e(TAG, "mDRM: " + mDRM);
            // Calculate the offset from now to StartTime
            if (startTime > 0) {
                long currentSystemTime = liveChannelDetail.getCurrentTime();
                long timeOffset = currentSystemTime - startTime;
                if (timeOffset < 0) {
                    mWaitingTime = -timeOffset;
                    // This means it will provide service after some time.
                    hideFragment();
                    mPosterImageView.setVisibility(View.VISIBLE);
                    Log.i(TAG, "==== startTime > 0 && timeOffset < 0 ====");
                    Log.i(TAG, "hero shot url: " + liveChannelDetail.getHeroShot());
                    if (!liveChannelDetail.isValid()) {
                        // Before the start, the subscribe button shows only if the channel is not
                        // yet valid for this user.
                        mSubscribeButton.setVisibility(View.VISIBLE);
                    }else {
                        mSubscribeButton.setVisibility(View.INVISIBLE);
                    }
                    resetDateItems(liveChannelDetail);
                    // Removing before posting keeps a single countdown chain even when several
                    // detail results arrive.
                    mMainHandler.removeCallbacks(mUpdateWaitTimeRunnable);
                    mMainHandler.post(mUpdateWaitTimeRunnable);
                    return;
                }
            }

            // A started channel ends any countdown left from an earlier channel.
            mMainHandler.removeCallbacks(mUpdateWaitTimeRunnable);
            mPosterImageView.setVisibility(View.INVISIBLE);
            Log.i(TAG, "------------- check channel is valid or not ---------");
            Log.i(TAG, "valid: " + liveChannelDetail.isValid());
            if (liveChannelDetail.isValid()) {
                // The user has already subscribe this channel, or this channel is free
                // need hide subscribe button
                mSubscribeButton.setVisibility(View.INVISIBLE);
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
                // Whether or not a player is attached, a new player fragment replaces the preview
                // content with "init_player" set; the second branch also skips the replace when
                // the activity is already destroyed.
                if (fragment != null && fragment.isAdded()) {
                    Utils.printTimeStampLog(TAG, "start init player");
                    Log.i(TAG, "---------- fragment != null && fragment.isAdded() is true -------------");
                    Bundle args = new Bundle();
                    args.putBoolean("init_player", true);

                    // "initVMDRM" is false only when getDrm() is 0; any other value sets it true.
                    if (mDRM == 0) {
                        // none drm
                        args.putBoolean("initVMDRM", false);
                    } else {
                        args.putBoolean("initVMDRM", true);
                    }
                    Log.i(TAG, "-------------- start fragment replace --------------");

                    Fragment fragment1 = new NexPlayerFragment();
                    fragment1.setArguments(args);
                    fragmentManager.beginTransaction().replace(R.id.preview, fragment1, PLAYER_FRAGMENT_TAG).commitAllowingStateLoss();
                    // Runs the replace at once so the player is attached before setPreview looks
                    // it up by tag below.
                    fragmentManager.executePendingTransactions();
                    Utils.printTimeStampLog(TAG, "execute player init");
                    Log.i(TAG, "-------------- fragment replaced --------------");

                } else {
                    Log.i(TAG, "---------- fragment != null && fragment.isAdded() is false -------------");
                    // init LiveChannel fragment

                    Bundle args = new Bundle();
                    args.putBoolean("init_player", true);
                    if (mDRM == 0) {
                        // none drm
                        args.putBoolean("initVMDRM", false);
                    } else {
                        args.putBoolean("initVMDRM", true);
                    }
                    if (!mActivity.isDestroyed()) {
                        NexPlayerFragment fragment_new = new NexPlayerFragment();
                        fragment_new.setArguments(args);
                        fragmentManager.beginTransaction().replace(R.id.preview, fragment_new, PLAYER_FRAGMENT_TAG)
                                .commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    } else {
                        Log.e(TAG, "-------------- mActivity.isDestroyed() -------------");
                    }
                }
                Utils.printTimeStampLog(TAG, "start cdn selection");
                final long timeStamps = System.currentTimeMillis();

                // A probe from a previous channel is cancelled before a new one replaces it in the
                // shared field.
                if (mDownloadUrlTask != null
                        && (mDownloadUrlTask.getStatus() == AsyncTask.Status.RUNNING || mDownloadUrlTask.getStatus() == AsyncTask.Status.PENDING)) {
                    mDownloadUrlTask.cancel(true);
                }

                // Constants.CDN_SELECTION picks the URL strategy: 0 plays getLiveUrl directly; 1
                // probes an ordered pair of CDN ids and plays the first that succeeds; any other
                // value starts no stream.
                switch (Constants.CDN_SELECTION) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putString("theSimpleUrl", liveChannelDetail.getLiveUrl());
                        bundle.putInt("selectedItem", 0);
                        bundle.putInt("isVMContent", liveChannelDetail.getDrm());
                        bundle.putString("content_name", liveChannelDetail.getName());

                        Log.i(TAG, "========== Update Play Content(CDN_SELECTION IS 0) ===========");
                        Log.i(TAG, "theSimpleUrl: " + liveChannelDetail.getLiveUrl());
                        Log.i(TAG, "isVMContent: 0");
                        Log.i(TAG, "contentName: " + liveChannelDetail.getName());
                        Log.i(TAG, "isVMContent(MINE): " + liveChannelDetail.getDrm());
                        // When this detail load was cancelled, the method returns here, so
                        // resetDateItems at the end does not run for it.
                        if (!isCancelled()) {
                            setPreview(bundle);
                        } else {
                            return;
                        }
                        break;
                    case 1:
                        // Parallel lists filled in probe order: the CDN id tried and 1 for success
                        // or 0 for failure, e.g. first id 2 failing and second id 1 succeeding
                        // gives [2, 1] and [0, 1]. Both are sent by sendCDNLog.
                        final List<Integer> cdnIntegers = new ArrayList<Integer>();
                        final List<Integer> cdnResultIntegers = new ArrayList<Integer>();

                        // First-probe callback. Success plays the URL the task reports and logs
                        // one entry. Failure logs the first id as failed, maps the second id to a
                        // URL (1 to getLiveUrl, 2 to the detail's other live URL) and starts a
                        // second probe with the same id list.
                        DownloadUrlTask.OnDownloadCompleted downloadUrlListener = new DownloadUrlTask.OnDownloadCompleted() {

                            @Override
                            public void onProgress(float progress, float total) {
                                Log.i(TAG, "Download progress: " + progress);
                            }

                            @Override
                            public void onCompleted(int resultCode, String filePath) {
                                String playUrl = null;

                                if (resultCode == 0) {
                                    Utils.showLog(TAG, "Download URL(First)", "CDN Result", "SUCCESS");
                                    if (mDownloadUrlTask != null) {
                                        List<Integer> mUrlIntegers = mDownloadUrlTask.getmUrlList();
                                        cdnIntegers.add(mUrlIntegers.get(0));
                                        cdnResultIntegers.add(1);

                                        playUrl = mDownloadUrlTask.getmUrl();
                                        Utils.printTimeLength(TAG, "end cdn selection", timeStamps);
                                        // Passing isCancelled() lets updatePlayContent skip the
                                        // player update when this detail load was cancelled while
                                        // probing.
                                        updatePlayContent(liveChannelDetail, playUrl, isCancelled());

                                        Log.i(TAG, "Start Send CDN Log!!!");
                                        sendCDNLog(mActivity, liveChannelDetail.getId(), cdnIntegers, cdnResultIntegers);
                                    }
                                } else {
                                    Utils.showLog(TAG, "Download URL(First)", "CDN Result", "FAILED");
                                    if (mDownloadUrlTask != null) {
                                        List<Integer> mUrlIntegers = mDownloadUrlTask.getmUrlList();
                                        cdnIntegers.add(mUrlIntegers.get(0));
                                        cdnResultIntegers.add(0);

                                        int mUrlInteger = mUrlIntegers.get(1);
                                        if (mUrlInteger == 1) {
                                            playUrl = liveChannelDetail.getLiveUrl();
                                            Utils.showLog(TAG, "Play URL", "SwiftCDN", playUrl);
                                        } else if (mUrlInteger == 2) {
                                            playUrl = liveChannelDetail.getEricssonLiveUrl();
                                            Utils.showLog(TAG, "Play URL", "Ericsson", playUrl);
                                        }

                                        // Second-probe callback. Success plays the task's URL.
                                        // Failure still plays, using the URL from the detail
                                        // getter that id 2 maps to, whichever id was second.
                                        // Either way both probe results are logged.
                                        DownloadUrlTask.OnDownloadCompleted urlListener = new DownloadUrlTask.OnDownloadCompleted() {

                                            @Override
                                            public void onProgress(float progress, float total) {
                                                Log.i(TAG, "Download progress: " + progress);
                                            }

                                            @Override
                                            public void onCompleted(int resultCode, String filePath) {
                                                String playUrl;
                                                if (resultCode == 0) {
                                                    Utils.showLog(TAG, "Download URL(Second)", "CDN Result", "SUCCESS");
                                                    if (mDownloadUrlTask != null) {
                                                        List<Integer> mUrlIntegers = mDownloadUrlTask.getmUrlList();
                                                        cdnIntegers.add(mUrlIntegers.get(1));
                                                        cdnResultIntegers.add(1);

                                                        playUrl = mDownloadUrlTask.getmUrl();
                                                        Utils.printTimeLength(TAG, "end cdn selection", timeStamps);
                                                        updatePlayContent(liveChannelDetail, playUrl, isCancelled());
                                                    }
                                                } else {
                                                    Utils.showLog(TAG, "Download URL(Second)", "CDN Result", "FAILED");
                                                    if (mDownloadUrlTask != null) {
                                                        List<Integer> mUrlIntegers = mDownloadUrlTask.getmUrlList();
                                                        cdnIntegers.add(mUrlIntegers.get(1));
                                                        cdnResultIntegers.add(0);

                                                        playUrl = liveChannelDetail.getEricssonLiveUrl();
                                                        Utils.printTimeLength(TAG, "end cdn selection", timeStamps);
                                                        updatePlayContent(liveChannelDetail, playUrl, isCancelled());
                                                    }
                                                }

                                                Utils.showLog(TAG, "SendCDNLog", "channel id", String.valueOf(liveChannelDetail.getId()));
                                                Log.i(TAG, "Start Send CDN Log!!!");
                                                sendCDNLog(mActivity, liveChannelDetail.getId(), cdnIntegers, cdnResultIntegers);
                                            }
                                        };
                                        Log.d(TAG, "SystemTime Play URL" + playUrl);
                                        mDownloadUrlTask = new DownloadUrlTask(mActivity, playUrl, urlListener);
                                        // Hands the same ordered id list to the second probe so
                                        // its callback can read index 1 from mDownloadUrlTask.
                                        mDownloadUrlTask.setmUrlList(mUrlIntegers);
                                        mDownloadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        };

                        // Returns the ordered CDN ids to try; indexes 0 and 1 are read, and ids 1
                        // and 2 map to the detail's two live URLs. Any other first id leaves
                        // urlString null for the probe.
                        final List<Integer> mUrlIntegers = Utils.chooseLiveChannelPlayURL(mActivity, 1, 2);
                        final int firstCdn = mUrlIntegers.get(0);
                        Utils.showLog(TAG, "CDN Selection", "Result", String.valueOf(firstCdn));
                        String urlString = null;
                        if (firstCdn == 1) {
                            urlString = liveChannelDetail.getLiveUrl();
                            Utils.showLog(TAG, "Play URL", "SwiftCDN", urlString);
                        } else if (firstCdn == 2) {
                            urlString = liveChannelDetail.getEricssonLiveUrl();
                            Utils.showLog(TAG, "Play URL", "Ericsscon", urlString);
                        }
                        Log.d(TAG, "SystemTime Play URL" + urlString);
                        mDownloadUrlTask = new DownloadUrlTask(mActivity, urlString, downloadUrlListener);
                        mDownloadUrlTask.setmUrlList(mUrlIntegers);
                        mDownloadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    default:
                        break;
                }
            } else {
                // Current channel is not a free channel, and not purchased, will show poster and subscribe button.
                // hidden video and show poster.
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
                if (fragment != null && fragment.isAdded()) {
                    // hide video
                    fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();

                }
                mPosterImageView.setVisibility(View.VISIBLE);
                mImageWorker.loadImage(liveChannelDetail.getHeroShot(), mPosterImageView);
                Log.i(TAG, "==== liveChannelDetail.isValid() is false ====");
                Log.i(TAG, "hero shot: " + liveChannelDetail.getHeroShot());
                mSubscribeButton.setVisibility(View.VISIBLE);
            }

            // An expired flag of 1 hides the subscribe button regardless of the branch taken
            // above.
            if (liveChannelDetail.getExpired() == 1) {
                mSubscribeButton.setVisibility(View.INVISIBLE);
            }

            // Every completed result reloads the date pages with this channel's listing path and
            // returns the selection to today.
            resetDateItems(liveChannelDetail);
        }
    }

    /**
     * Lets an existing player fragment set up its own views, then makes the preview visible; with
     * no player yet, only the visibility changes.
     */
    private void loadPoster() {
        // Set Preview for NexPlayerFragment
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (fragment != null) {
            ((NexPlayerFragment) fragment).setFragmentComponent();
        }

        mPreview.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter uses the child fragment manager, so the day pages live inside this fragment; its
     * listing path is only filled in later by resetDateItems.
     */
    private void initViewPager() {
        mDatePagerAdapter = new DatePagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) mRootView.findViewById(R.id.vPager);
        mViewPager.setAdapter(mDatePagerAdapter);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new DateOnPageChangeListener());
    }

    /**
     * Builds seven date tabs: "today" followed by Utils.getMonthDateString(0, i) for i from 1 to
     * 6. Each tab has a fixed width from the dimension resource and moves the pager to its own
     * index. The first tab starts selected.
     */
    private void initDateTabView() {
        mDateList = new ArrayList<String>();
        mDateList.add(getResources().getString(R.string.today));

        for (int i = 1; i < 7; i++) {
            mDateList.add(Utils.getMonthDateString(0, i));
        }

        mDateTabsScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.date_tabs_scroll);
        mDateTabContainer = (LinearLayout) mRootView.findViewById(R.id.date_tab_container);
        LayoutInflater layoutInflater = LayoutInflater.from(mFragmentActivity);

        mDateTabWidth = (int) getResources().getDimension(R.dimen.date_item_width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDateTabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        int iTabSize = mDateList.size();
        for (int i = 0; i < iTabSize; i++) {
            TextView tabItemView = (TextView) layoutInflater.inflate(R.layout.tab_date_item, null);
            tabItemView.setText(mDateList.get(i));
            tabItemView.setOnClickListener(new DateItemOnClickListener(i));
            mDateTabContainer.addView(tabItemView, params);
        }

        mDateTabContainer.getChildAt(0).setSelected(true);
    }

    /**
     * Only moves the pager; the tab highlight and scrolling follow in
     * DateOnPageChangeListener.onPageSelected.
     */
    public class DateItemOnClickListener implements View.OnClickListener {
        private int index = 0;

        public DateItemOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "==== Change Date Item ====");
            Log.i(TAG, "index: " + index);
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * One page per date tab. Each page is a DateItemFragment given the channel's listing path as
     * "channel_name" and its tab index as "date_offset". mEPGPath must be set before the adapter
     * is attached, which resetDateItems does.
     */
    private class DatePagerAdapter extends FragmentStatePagerAdapter {
        private String mEPGPath = null;

        public DatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setEPGPath(String path) {
            Log.i(TAG, "==== SET EPG ====");
            Log.i(TAG, "EPG PATH: " + path);
            mEPGPath = path;
        }

        @Override
        public Fragment getItem(int index) {
            Log.i(TAG, "==== index ====" + index);
            Fragment fragment = null;
            // Indices past the date list yield no page.
            if (index >= mDateList.size()) {
                return fragment;
            }

            Bundle bundle = new Bundle();
            bundle.putString("channel_name", mEPGPath);
            bundle.putInt("date_offset", index);

            Log.i(TAG, "EPGPATH: " + mEPGPath);
            fragment = Utils.instantiateFragment(DateItemFragment.class.getName());
            if (fragment != null) {
                fragment.setArguments(bundle);
                // Only the today page is hooked to the player as its program-change listener, and
                // only if a player already exists when the page is created.
                if (index == 0) {
                    Fragment nexPlayerFragment = getChildFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
                    if (nexPlayerFragment != null) {
                        ((DateItemFragment) fragment).setOnProgramChangedListener((OnProgramChangedListener) nexPlayerFragment);
                    }
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mDateList.size();
        }
    }

    /**
     * Keeps the date tabs in step with swipes and taps on the pager.
     */
    public class DateOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int currIndex) {
            Log.i(TAG, "==== current index ====" + currIndex);
            View currentSelectedChild = mDateTabContainer.getChildAt(currIndex);
            int childLeft = currentSelectedChild.getLeft();
            Log.i(TAG, "date tab child left:" + childLeft);

            // Scrolls just far enough to show the selected tab's right edge. For example, a tab
            // width of 200, a left edge of 600 and a window width of 720 give 200 + 600 = 800 >=
            // 720, so the scroll x is 80; a tab that fits scrolls back to 0.
            if ((mDateTabWidth + childLeft) >= mWindowWidth) {
                mDateScrollX = mDateTabWidth + childLeft - mWindowWidth;
                mDateTabsScrollView.smoothScrollTo(mDateScrollX, 0);
            } else {
                mDateScrollX = 0;
                mDateTabsScrollView.smoothScrollTo(mDateScrollX, 0);
            }

            // Deselects the tab at the old index before the field takes the new one, so exactly
            // one date tab stays highlighted.
            mDateTabContainer.getChildAt(mCurrentDateIndex).setSelected(false);
            currentSelectedChild.setSelected(true);
            mCurrentDateIndex = currIndex;
        }
    }

    /**
     * After the subscription screen returns, for any result code, reloads the current channel's
     * detail from the row named by clickSubscribeFrom so purchase state and the player update,
     * then asks MainActivity to refresh with the value 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CODE_SUBSCRIBE:

                if (mGetChannelDetailTask.getStatus() == AsyncTask.Status.RUNNING
                        || mGetChannelDetailTask.getStatus() == AsyncTask.Status.PENDING) {
                    mGetChannelDetailTask.cancel(true);
                }
                mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity);
                if (clickSubscribeFrom == 0) {
                    mGetChannelDetailTask.execute(mLiveChannelItemList.get(mCurrentChannelIndex).getChannelId());
                } else {
                    mGetChannelDetailTask.execute(mCurrentLiveChannelItemsArray[mCurrentExtraChannelIndex].getChannelId());
                }
                if (mFragmentActivity instanceof MainActivity) {
                    ((MainActivity) mFragmentActivity).onRefreshUI(2);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Re-checks purchase for the top-row channel at mCurrentChannelIndex, with item type 4,
     * whichever row is the current source; it needs the channel list loaded.
     */
    public void updatePurchaseStatus() {
        int channelId = mLiveChannelItemList.get(mCurrentChannelIndex).getChannelId();
        mCheckPurchaseTask = new UpdatePurchaseStatusTask();
        // 4: item type of a live channel
        mCheckPurchaseTask.execute(channelId, 4);
    }

    /**
     * Purchase re-check bound to the fragment's views. It disables the top-row tabs while
     * checking. A valid result hides the subscribe button and reloads the detail for the checked
     * channel; otherwise it hides the player, shows poster and subscribe button, and re-enables
     * the tabs.
     */
    public class UpdatePurchaseStatusTask extends CheckPurchaseTask {

        public UpdatePurchaseStatusTask() {
            super(mFragmentActivity);
        }

        @Override
        protected void onPreExecute() {
            // Disable channel item selecting
            int childCount = mChannelTabContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mChannelTabContainer.getChildAt(i).setEnabled(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean valid) {
            if (valid) {
                mSubscribeButton.setVisibility(View.INVISIBLE);

                mGetChannelDetailTask = new GetLiveChannelDetailTask(mFragmentActivity);
                // getChannelId returns the id stored in doInBackground, so the reload targets the
                // channel that was checked even if the selection changed meanwhile.
                mGetChannelDetailTask.execute(getChannelId());
            } else {
                // hidden video and show poster.
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
                if (fragment != null && fragment.isAdded()) {
                    fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();

                }
                mPosterImageView.setVisibility(View.VISIBLE);
                mSubscribeButton.setVisibility(View.VISIBLE);
                resetChannelItems();
            }
        }
    }

    /**
     * Feeds a stream bundle to the player. A null bundle does nothing. An attached player is shown
     * if hidden and given the new arguments in place; otherwise the fragment, new when none is
     * tagged, gets the bundle as its arguments and replaces the preview content.
     */
    public void setPreview(Bundle bundle) {

        if (bundle != null) {
            // For watching play content
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new NexPlayerFragment();
            }

            if (fragment.isAdded()) {
                if (fragment.isHidden()) {
                    fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
                }

                ((NexPlayerFragment) fragment).updateArguments(bundle);

                Utils.printTimeStampLog(TAG, "end update arguments");
            } else {
                // if NexPlayerFragment does not add before, just add it
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.preview, fragment, PLAYER_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Update play stream
     *
     * @param url         play url
     * @param isCancelled whether the loading task was cancelled
     */
    private void updatePlayContent(LiveChannelDetail liveChannelDetail, String url, Boolean isCancelled) {
        Utils.printTimeStampLog(TAG, "update play content");
        Bundle bundle = new Bundle();
        bundle.putString("theSimpleUrl", url);
        bundle.putInt("selectedItem", 0);

        bundle.putInt("isVMContent", liveChannelDetail.getDrm());
        bundle.putString("content_name", liveChannelDetail.getName());

        if (!isCancelled && !mFragmentActivity.isDestroyed()) {
            setPreview(bundle);
        }
    }

    /**
     * Sends the probe log on the thread pool together with the current network info; the result is
     * not used.
     */
    private void sendCDNLog(Activity activity, int channelId, List<Integer> cdnIntegers, List<Integer> cdnResults) {
        new SendCDNLogTask(activity, channelId, cdnIntegers, cdnResults, Utils.getNetworkInfo(activity)) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Undoes UpdatePurchaseStatusTask.onPreExecute by enabling the container and every top-row tab
     * again.
     */
    private void resetChannelItems() {
        // Enable channel item selecting
        mChannelTabContainer.setEnabled(true);
        int childCount = mChannelTabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            mChannelTabContainer.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Returns the date selection to today, then detaches the adapter and, for a non-null detail,
     * attaches it again with the new listing path, so the pager asks the adapter for fresh pages
     * that read the new path. For a null detail, the pager stays empty.
     */
    private void resetDateItems(LiveChannelDetail liveChannelDetail) {

        mDateTabContainer.getChildAt(mCurrentDateIndex).setSelected(false);
        mCurrentDateIndex = 0;
        mDateTabContainer.getChildAt(mCurrentDateIndex).setSelected(true);

        mViewPager.setAdapter(null);
        if (liveChannelDetail != null) {
            Log.i(TAG, "==== GET EPG ====");
            Log.i(TAG, "Live channel detail EPG: " + liveChannelDetail.getEpg());
            mDatePagerAdapter.setEPGPath(liveChannelDetail.getEpg());
            mViewPager.setAdapter(mDatePagerAdapter);
        }
    }

    /**************************************************************************************************/
    // Show live channel poster(hero shot)
    private void showHeroshot(String heroshotUrl) {
        mPosterImageView.setVisibility(View.VISIBLE);
        mImageWorker.loadImage(heroshotUrl, mPosterImageView);
        Log.i(TAG, ">>>> hero shot: " + heroshotUrl);
    }

    //hide fragment
    private void hideFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded()) {
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Show or hide the second row of tabs for the given channel.
     */
    private void setExtraTabViewDisplay(int mCurrentChannelIndex) {
        if (mExtraLayout == null || mLiveChannelItemList == null){
            return;
        }

        mCurrentLiveChannelItemsArray = mLiveChannelItemList.get(mCurrentChannelIndex).getSubChannels();
        if (mCurrentLiveChannelItemsArray == null || mCurrentLiveChannelItemsArray.length <= 0) {
            mExtraLayout.setVisibility(View.GONE);
            return;
        }

        mExtraLayout.setVisibility(View.VISIBLE);
        initExtraTabView(mCurrentChannelIndex);
    }

    /**
     * Rebuilds the second row from scratch: old tabs are removed, and one fixed-width tab per
     * sub-channel is added, tagged with its channel id and bound to its array index, with the
     * first tab selected. The local array shadows the field and is read again from the list.
     */
    private void initExtraTabView(int mCurrentChannelIndex) {
        LiveChannelItem[] mCurrentLiveChannelItemsArray = mLiveChannelItemList.get(mCurrentChannelIndex).getSubChannels();

        mExtraTabsScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.extra_tabs_scroll);
        mExtraTabContainer = (LinearLayout) mRootView.findViewById(R.id.extra_tab_container);
        LayoutInflater layoutInflater = LayoutInflater.from(mFragmentActivity);

        // clear all extra tabs from container
        if (mExtraTabContainer.getChildCount() > 0) {
            mExtraTabContainer.removeAllViews();
        }

        // The dimension resource needs an attached fragment; when detached, the tab width falls
        // back to 120 px.
        if (isAdded()) {
            mExtraTabWidth = (int) getResources().getDimension(R.dimen.extra_item_width);
        } else {
            mExtraTabWidth = 120;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mExtraTabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        int iExtraTabSize = 0;
        if (mCurrentLiveChannelItemsArray != null && mCurrentLiveChannelItemsArray.length > 0) {
            iExtraTabSize = mCurrentLiveChannelItemsArray.length;
        }

        if (iExtraTabSize <= 0) {
            Log.e(TAG, "mLiveChannelItemsArray == null");
            mExtraLayout.setVisibility(View.GONE);
            return;
        }

        mExtraLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < iExtraTabSize; i++) {
            View extraTabItemView = layoutInflater.inflate(R.layout.tab_extra_item, null);
            ImageView image = (ImageView) extraTabItemView.findViewById(R.id.extra_image_view);
            LiveChannelItem liveChannelItem = mCurrentLiveChannelItemsArray[i];

            // download extra logo icon
            String logo = liveChannelItem.getLogo();
            String mFileName = Utils.getFileName(logo);
            if (TextUtils.isEmpty(mFileName)) {
                mFileName = "tmp_file";
            }

            String localPath = Utils.generateCacheFile(mFragmentActivity, mFileName);
            File imageFile = null;
            try {
                imageFile = new File(localPath);
                if (!imageFile.exists()) {
                    new DownloadIconTask(mFragmentActivity, logo, image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Log.d(TAG, "image file exists!");
                    Bitmap bm = BitmapFactory.decodeFile(localPath);
                    image.setImageBitmap(bm);
                }
            } catch (Exception e) {
                Log.v(TAG, "download files error:" + e.toString());
            }

            extraTabItemView.setTag(liveChannelItem.getChannelId());
            extraTabItemView.setOnClickListener(new ExtraChannelOnClickListener(i));

            if (i == 0) {
                extraTabItemView.setSelected(true);
            }
            mExtraTabContainer.addView(extraTabItemView, params);
        }
    }

    /**
     * Clears the sub-channel selection and sets the index to -1, which matches no tab, so the next
     * click on any sub-channel passes the "already current" check and loads it.
     */
    private void setExtraTabUnSelected() {
        if (mExtraTabContainer != null && mCurrentExtraChannelIndex >= 0) {
            mExtraTabContainer.getChildAt(mCurrentExtraChannelIndex).setSelected(false);
        }
        mCurrentExtraChannelIndex = -1;
        Log.i(TAG, ">>>>>>>>>>>>>> mCurrentExtraChannelIndex " + mCurrentExtraChannelIndex);
    }


}
