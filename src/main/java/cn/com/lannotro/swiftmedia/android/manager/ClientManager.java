/*
 * Keeps one lazily built instance of each server client the app uses, reading the login token and
 * device id from the default SharedPreferences. init must run before getInstance, which otherwise
 * returns null, and the Context it stores is what every getter reads preferences through. Each
 * getter builds its client on first call and chooses a token or anonymous variant by whether
 * account_token is empty. Some getters return null while no token is stored. refreshClient drops
 * the token-dependent clients so that the next getter call rebuilds them from the current
 * preferences.
 */
package cn.com.lannotro.swiftmedia.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.ScmsClient;
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductFavoriteClient;
import cn.com.lannotro.swiftmedia.sdk.client.ProductRatingClient;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;
import cn.com.lannotro.swiftmedia.sdk.client.VersionClient;
import cn.com.lannotro.swiftmedia.sdk.client.WatchlistClient;
import cn.com.lannotro.swiftmedia.sdk.util.ScmsConfigUtil;

public class ClientManager {
	public static final String TAG = "ClinetManager";
	/**
	 * Set by the first init and never cleared; getInstance refuses to create the singleton until
	 * it is true.
	 */
	private static boolean sInitialed = false;
	/**
	 * Replaced on every init call; all preference reads in the getters go through it.
	 */
	private static Context mContext;
	private static ClientManager sInstance;

	private AccountService mAccountService;
	private ProductClient mContentClient = null;
	private UserClient mUserClient = null;
	private WatchlistClient mWatchlistClient;
	private ProductFavoriteClient mProductFavoriteClient;
	private MyDeviceClient myDeviceClient;
	private DeviceClient mDeviceClient;
	private ProductRatingClient mProductRatingClient;
	private VersionClient mVersionClient;
	private DailyMotionClient mDailyMotionClient;

	private ClientManager() {
	}

	/**
	 * Can be called repeatedly: each call replaces the context, but the flag only flips the first
	 * time.
	 */
	public static void init(Context context) {
		mContext = context;
		if (!sInitialed) {
			sInitialed = true;
		}
	}

	/**
	 * Double-checked creation under the class lock; returns null whenever init has not run.
	 */
	public static ClientManager getInstance() {
		if (!sInitialed) {
			return null;
		}
		if (sInstance == null) {
			synchronized (ClientManager.class) {
				if (sInstance == null) {
					sInstance = new ClientManager();
				}
			}
		}
		return sInstance;
	}
	
	
	/**
	 * Synchronized on the instance and also taking the class lock inside, so the null check,
	 * preference read and construction run as one step. An empty or missing account_token builds
	 * the anonymous AccountService, otherwise the token variant is built. The choice stays fixed
	 * until refreshClient clears the field. device_id defaults to an empty string in both cases.
	 */
	public synchronized AccountService getAccountService() {
		if (mAccountService == null) {
			synchronized (ClientManager.class) {
				if (mAccountService == null) {
					SharedPreferences sf = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					String token = sf.getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						mAccountService = new AccountService(
								ScmsConfigUtil.getServerUrl(),
								sf.getString("device_id", ""),
								Utils.getUserAgent(),
								ScmsConfigUtil.getMaxHttpConnectionPerRoute(),
								ScmsConfigUtil.getMaxTotalHttpConnection());
					} else {
						mAccountService = new AccountService(
								ScmsConfigUtil.getServerUrl(),
								token,
								sf.getString("device_id", ""),
								Utils.getUserAgent(),
								ScmsConfigUtil.getMaxHttpConnectionPerRoute(),
								ScmsConfigUtil.getMaxTotalHttpConnection());
						Log.i(TAG, "==== Device ID ====");
						Log.i(TAG, sf.getString("device_id", ""));
					}
				}
			}
		}
		return mAccountService;
	}
	

	/**
	 * Follows the same token rule as getAccountService but builds through ScmsClient, passing the
	 * device id in both variants.
	 */
	public synchronized ProductClient getContentClient() {
		if (mContentClient == null) {
			synchronized (ClientManager.class) {
				if (mContentClient == null) {
					SharedPreferences sf = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					String token = sf.getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						mContentClient = ScmsClient.getProductClient(
								ScmsConfigUtil.getServerUrl(),
								sf.getString("device_id", ""),
								Utils.getUserAgent(),
								ScmsConfigUtil.getMaxHttpConnectionPerRoute(),
								ScmsConfigUtil.getMaxTotalHttpConnection());
					} else {
						mContentClient = ScmsClient.getProductClient(
								ScmsConfigUtil.getServerUrl(),
								token,
								sf.getString("device_id", ""),
								Utils.getUserAgent(),
								ScmsConfigUtil.getMaxHttpConnectionPerRoute(),
								ScmsConfigUtil.getMaxTotalHttpConnection());
						
						Log.i(TAG, "-------- Content info -----------");
						Log.i(TAG, "device id: " + sf.getString("device_id", ""));
						Log.i(TAG, "user agent: " + Utils.getUserAgent());
					}
				}
			}
		}
		return mContentClient;
	}

	/**
	 * Nulls every token-dependent client and keeps the version and DailyMotion clients, which are
	 * built without a token. Call this after account_token changes, or the getters keep returning
	 * clients built with the old value.
	 */
	public synchronized void refreshClient() {
		mUserClient = null;
		mContentClient = null;
		mWatchlistClient = null;
		mProductFavoriteClient = null;
		mDeviceClient = null;
		myDeviceClient = null;
		mProductRatingClient = null;
		mAccountService =  null;
	}


	/**
	 * Unlike the account and content clients, the user client takes no device id.
	 */
	public synchronized UserClient getUserClient() {
		if (mUserClient == null) {
			synchronized (ClientManager.class) {
				if (mUserClient == null) {
					String token = PreferenceManager.getDefaultSharedPreferences(
							mContext).getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						mUserClient = ScmsClient
								.getUserClient(
										ScmsConfigUtil.getServerUrl(),
										Utils.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					} else {
						mUserClient = ScmsClient
								.getUserClient(
										ScmsConfigUtil.getServerUrl(),
										token,
										Utils.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					}
				}

			}
		}
		return mUserClient;
	}

	/**
	 * Returns null while no token is stored. Because the field stays null, each later call rereads
	 * preferences until a token appears.
	 */
	public synchronized WatchlistClient getWatchListClient() {
		if (mWatchlistClient == null) {
			synchronized (ClientManager.class) {
				if (mWatchlistClient == null) {
					String token = PreferenceManager.getDefaultSharedPreferences(
							mContext).getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						mWatchlistClient = null;
					} else {
						mWatchlistClient = ScmsClient
								.getWatchlistClient(
										ScmsConfigUtil.getServerUrl(),
										token,
										Utils.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					}
				}

			}
		}

		return mWatchlistClient;
	}

	/**
	 * Same rule as getWatchListClient: null while account_token is empty.
	 */
	public synchronized ProductFavoriteClient getProductFavoriteClient() {
		if (mProductFavoriteClient == null) {
			synchronized (ClientManager.class) {
				if (mProductFavoriteClient == null) {
					String token = PreferenceManager.getDefaultSharedPreferences(
							mContext).getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						mProductFavoriteClient = null;
					} else {
						mProductFavoriteClient = ScmsClient
								.getProductFavoriteClient(
										ScmsConfigUtil.getServerUrl(),
										token,
										Utils.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					}
				}

			}
		}
		return mProductFavoriteClient;
	}

	/**
	 * Without a token, falls back to the anonymity-user device client rather than to null.
	 */
	public synchronized DeviceClient getDeviceClient() {
		if (mDeviceClient == null) {
			synchronized (ClientManager.class) {
				if (mDeviceClient == null) {
					String token = PreferenceManager.getDefaultSharedPreferences(
							mContext).getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						mDeviceClient = ScmsClient
								.getDeviceClientForAnonymityUser(
										ScmsConfigUtil.getServerUrl(),
										Utils.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					} else {
						mDeviceClient = ScmsClient
								.getDeviceClient(
										ScmsConfigUtil.getServerUrl(),
										token,
										Utils.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					}
				}

			}
		}
		return mDeviceClient;
	}

	/**
	 * Built directly as MyDeviceClientImpl rather than through ScmsClient, and null without a
	 * token.
	 */
	public synchronized MyDeviceClient getMyDeviceClient() {
		if (myDeviceClient == null) {
			synchronized (ClientManager.class) {
				if (myDeviceClient == null) {
					String token = PreferenceManager.getDefaultSharedPreferences(
							mContext).getString("account_token", "");
					if (TextUtils.isEmpty(token)) {
						myDeviceClient = null;
					} else {
						myDeviceClient = new MyDeviceClientImpl(
								ScmsConfigUtil.getServerUrl(),
								token,
								Utils.getUserAgent(),
								ScmsConfigUtil.getMaxHttpConnectionPerRoute(),
								ScmsConfigUtil.getMaxTotalHttpConnection());
					}
				}

			}
		}
		return myDeviceClient;
	}
	
	/**
	 * Assigned only when a token exists, so it stays null otherwise and is retried on every call.
	 */
	public synchronized ProductRatingClient getProductRatingClient() {
		if (mProductRatingClient == null) {
			synchronized (ClientManager.class) {
				if (mProductRatingClient == null) {
					String token = PreferenceManager.getDefaultSharedPreferences(
							mContext).getString("account_token", "");
					if (!TextUtils.isEmpty(token)) {
						mProductRatingClient = ScmsClient
								.getProductRatingClient(ScmsConfigUtil
										.getServerUrl(), token, Utils
										.getUserAgent(),
										ScmsConfigUtil
												.getMaxHttpConnectionPerRoute(),
										ScmsConfigUtil
												.getMaxTotalHttpConnection());
					}
				}

			}
		}
		return mProductRatingClient;
	}
	
	/**
	 * Not synchronized on the instance and relies on the class lock alone for creation. Since it
	 * needs no token, refreshClient leaves it in place.
	 */
	public VersionClient getVersionClient() {
		if (mVersionClient == null) {
			synchronized (ClientManager.class) {
				if (mVersionClient == null) {
					mVersionClient = ScmsClient
							.getVersionClient(ScmsConfigUtil.getServerUrl(),
									Utils.getUserAgent(),
									ScmsConfigUtil
											.getMaxHttpConnectionPerRoute(),
									ScmsConfigUtil.getMaxTotalHttpConnection());
				}
			}
		}
		return mVersionClient;
	}

	/**
	 * Built with no server settings or preferences, and never reset once created.
	 */
	public DailyMotionClient getDailyMotionClient() {
		if (mDailyMotionClient == null) {
			synchronized (ClientManager.class) {
				if (mDailyMotionClient == null) {
					mDailyMotionClient = new DailyMotionClient();
				}
			}
		}
		return mDailyMotionClient;
	}
}
