/*
 * Runs the screen where a logged-in user subscribes to a channel by entering a verification code.
 * onCreate copies the launching Intent's extras into fields, then setUI binds the views, or sends
 * the user to LoginActivity when no account token is stored. The get-code button starts a
 * code-resend task for the stored phone number, and typing a code enables the subscribe button.
 * subscribeNow runs a PurchaseTask in the background; a non-null result feeds its subscription id
 * into checkPurchaseStatus, which returns RESULT_OK and finishes once the purchase is confirmed
 * valid. Package price rows, built from the Parcelable package extra, let the user pick the item
 * id sent with the purchase.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.live.LiveChannelFragment;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackage;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackageItem;
import cn.com.lannotro.swiftmedia.android.live.model.PurchaseResult;
import cn.com.lannotro.swiftmedia.android.live.model.RegisterDeviceResult;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.sdk.client.DeviceClient;

import com.nexstreaming.nexplayerengine.NexPlayer;

import ph.com.smart.viewstream.R;

public class SubscriptionChannelActivity extends FragmentActivity {
	private static final String TAG = "SubscriptionChannelActivity";
	public static final int SUCCESS = 1;
	public static final int FAILED = -1;

	/**
	 * Intent extra keys read in onCreate; a caller must use the same keys, or the defaults set on
	 * the fields below stay in place.
	 */
	public static final String CHANNEL_ID = "channel_id";
	public static final String CHANNEL_NAME = "channel_name";
	public static final String END_TIME = "end_time";
	public static final String SUBSCRIBE_PAGE = "subscribe_page";
	public static final String PRICE = "price";
	public static final String POLICY_LIFE_TIME = "policy_life_time";
	public static final String SUBSCRIBE_FROM = "subscribe_from";
	public static final String LIVE_CHANNEL_PACKAGE = "live_channel_package";

	private int mChannelId = -1;
	private String mChannelName = null;
	/**
	 * Treated as seconds: setUI multiplies it by 1000 before formatting, and 0 selects the
	 * lifetime-based validity text instead.
	 */
	private long mEndTime = 0;
	private String mSubscribePage = null;
	private double mPrice = 0;
	/**
	 * Lifetime in hours, shown as whole days via integer division by 24; -1 selects the default
	 * lifetime string.
	 */
	private int mPolicyLifeTime = -1;
	private String mPhoneNumber = null;

	private SignupSecondActivity.ResendCodeTask mResendCodeTask = null;
	private Button mGetCodeButton = null;
	private EditText mVerificationEdit = null;
	private Button mSubscribeButton = null;
	private TextView mPriceView = null;
	private TextView mValidTimeView = null;

	private PurchaseTask mPurchaseTask = null;
	private LiveChannelFragment.CheckPurchaseTask mCheckPurchaseTask = null;
	private SmartDrmRegisterDeviceTask mSmartDrmRegisterDeviceTask = null;
	
	private RelativeLayout channelRelativeLayout = null;
	private LinearLayout subChannelLinearLayout = null;

	private int mSubscribeFrom = 0; // 0: from channel tab, 1: from sub channel
									// tab
	private LiveChannelPackage mLiveChannelPackage = null;
	private TextView subscribeTipsView = null;
	/**
	 * Package item sent with a purchase from the sub channel tab; -1 means none, which
	 * PurchaseTask treats as a plain channel purchase.
	 */
	private int mCurrentLiveChannelPackageItemId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subscription_channel);

		Intent intent = getIntent();
		// With no Intent, setUI never runs, so no views are bound and the activity just finishes.
		if (intent == null) {
			finish();
		} else {
			mChannelId = intent.getIntExtra(CHANNEL_ID, -1);
			mChannelName = intent.getStringExtra(CHANNEL_NAME);
			mEndTime = intent.getLongExtra(END_TIME, mEndTime);
			mSubscribePage = intent.getStringExtra(SUBSCRIBE_PAGE);
			mPrice = intent.getDoubleExtra(PRICE, mPrice);
			mPolicyLifeTime = intent
					.getIntExtra(POLICY_LIFE_TIME, mPolicyLifeTime);
			mSubscribeFrom = intent.getIntExtra(SUBSCRIBE_FROM, 0);
			mLiveChannelPackage = intent
					.getParcelableExtra(LIVE_CHANNEL_PACKAGE);
			// setUI must come after the extras are read, because every label it builds uses these
			// fields.
			setUI();
		}
	}

	/**
	 * Builds all labels from the fields onCreate filled in. With an empty "account_token", it
	 * opens LoginActivity with start_splash set to 1 and finishes without binding any views or
	 * listeners.
	 */
	public void setUI() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String token = sp.getString("account_token", "");
		if(TextUtils.isEmpty(token)) {
			Intent splash = new Intent(this, LoginActivity.class);
			splash.putExtra("start_splash", 1);
			startActivity(splash);
			finish();
		}else {
		mPhoneNumber = sp.getString("account_name", "");
		// find back button
		View backView = findViewById(R.id.back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(mClickListener);
		View logoView = findViewById(R.id.title_logo);
		logoView.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.subscribe);

		mPriceView = (TextView) findViewById(R.id.price);
		// The price is shown with String.valueOf, so a price of 30 prints as "30.0".
		mPriceView.setText(getResources()
				.getString(R.string.price_php, String.valueOf(mPrice)));

		mValidTimeView = (TextView) findViewById(R.id.valid_time);
		
		subscribeTipsView = (TextView) findViewById(R.id.subscription_tips);
		
		if(mSubscribePage == null) {
			String tips = null;
			String day = null;
			// Day count example: 72 hours gives 72/24 = 3 with the plural string; exactly 24 gives
			// "1" with the singular string; 36 gives 1 but still uses the plural string, since
			// only the value 24 picks the singular.
			if (mPolicyLifeTime == -1) {
				day = getResources().getString(R.string.life_day_default);
			} else {
				if(mPolicyLifeTime == 24) {
					day = getResources().getString(R.string.life_day2, String.valueOf(mPolicyLifeTime/24));
				}else {
					day = getResources().getString(R.string.life_days2, String.valueOf(mPolicyLifeTime/24));
				}
			}
			tips = getResources().getString(R.string.subscribe_tips, mChannelName, day,
					"+63 " + mPhoneNumber);
			subscribeTipsView.setText(Html.fromHtml(tips));
		}else {
			String tips = getResources().getString(R.string.subscribe_tips_live, mSubscribePage,
					"+63 " + mPhoneNumber);
			subscribeTipsView.setText(Html.fromHtml(tips));
		}

		if (mEndTime == 0) {
			String str = null;
			if (mPolicyLifeTime == -1) {
				str = getResources().getString(R.string.life_day_default);
			} else {
				if(mPolicyLifeTime == 24) {
					str = getResources().getString(R.string.life_day, String.valueOf(mPolicyLifeTime/24));
				}else {
					str = getResources().getString(R.string.life_days, String.valueOf(mPolicyLifeTime/24));
				}
			}
			
			mValidTimeView.setText(str);
		} else {
			String str = getResources().getString(R.string.until_life_day,
					Utils.getFormatTimeToMinute(mEndTime * 1000));
			String str2 = getResources().getString(R.string.until_life_day2,
					Utils.getFormatTimeToMinute(mEndTime * 1000));
			mValidTimeView.setText("");
		}
		
		channelRelativeLayout = (RelativeLayout) findViewById(R.id.channel_relative_layout);
		subChannelLinearLayout = (LinearLayout) findViewById(R.id.sub_channel_linear_layout_container);
		// Any value other than 0 or 1 leaves both layouts at their layout-file visibility.
		if (mSubscribeFrom == 0) {// from channel tab
			Log.i(TAG, "==== I'm from channel tab ====");
			channelRelativeLayout.setVisibility(View.VISIBLE);
			subChannelLinearLayout.setVisibility(View.GONE);
		} else if (mSubscribeFrom == 1) {// from sub channel tab
			Log.i(TAG, "==== I'm from sub channel tab ====");
			channelRelativeLayout.setVisibility(View.GONE);
			subChannelLinearLayout.setVisibility(View.VISIBLE);
		}
		// Must run after subscribeTipsView and subChannelLinearLayout are bound, because
		// initPriceLayout writes to both.
		initPriceLayout();
		
		mGetCodeButton = (Button) findViewById(R.id.get_code);
		mGetCodeButton.setOnClickListener(mClickListener);

		mVerificationEdit = (EditText) findViewById(R.id.verification_code);
		mVerificationEdit.addTextChangedListener(mTextWatcher);

		mSubscribeButton = (Button) findViewById(R.id.subscribe_now);
		mSubscribeButton.setOnClickListener(mClickListener);
		// Starts disabled; only mTextWatcher enables it, once the code field is non-empty.
		mSubscribeButton.setEnabled(false);
	}
	}
	
	/**
	 * Adds one price row per package item to the sub channel container, tagging both the row and
	 * its radio button with the item so the click listener can match them. The first row starts
	 * checked and its id becomes the current selection. The tips text is rewritten on each pass,
	 * so it ends up showing the last item's subscribe page. With no package, or an empty item
	 * array, nothing is added and the selection stays -1.
	 */
	private void initPriceLayout() {
		if (mLiveChannelPackage != null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			LiveChannelPackageItem[] items = mLiveChannelPackage.getLiveChannelPackageItems();
			View priceLayoutView = null;
			RadioButton priceRadioButton = null;
			TextView priceTextView = null;
			TextView timeUnitTextView = null;
			for (int i = 0; i < items.length; i++) {
				priceLayoutView = layoutInflater.inflate(
						R.layout.item_price_layout, null);
				priceRadioButton = (RadioButton) priceLayoutView
						.findViewById(R.id.price_check);
				priceTextView = (TextView) priceLayoutView
						.findViewById(R.id.price);
				timeUnitTextView = (TextView) priceLayoutView
						.findViewById(R.id.time_unit);
				LiveChannelPackageItem item = items[i];
				String timeUnitName = item.getTimeUnitName();
				float price = item.getPrice();
				String tips = getResources().getString(
						R.string.subscribe_tips_live,
						item.getSubscribePage(), "+63 " + mPhoneNumber);
				subscribeTipsView.setText(Html.fromHtml(tips));

				priceTextView.setText(getResources().getString(
						R.string.price_php, String.valueOf(price)));

				timeUnitTextView.setText(timeUnitName);

				if (i == 0) {
					priceRadioButton.setChecked(true);
					mCurrentLiveChannelPackageItemId = item.getLiveChannelPackageItemId();
				} else {
					priceRadioButton.setChecked(false);
				}
				// The click listener compares these tags by reference, so the row and its radio
				// button must hold the same item object.
				priceLayoutView.setTag(item);
				priceRadioButton.setTag(item);
				priceLayoutView.setOnClickListener(mClickListener);
				priceRadioButton.setOnClickListener(mClickListener);
				if (subChannelLinearLayout != null) {
					subChannelLinearLayout.addView(priceLayoutView);
				}
			}
		}
	}

	/**
	 * Runs the shared purchase check for mChannelId, passing 4 as the second argument. The
	 * subscribe button stays disabled while the check runs; on a valid result the activity returns
	 * RESULT_OK and finishes, otherwise the button is enabled again so the user can retry.
	 */
	public void checkPurchaseStatus(final long subscriptionId) {
		mCheckPurchaseTask = new LiveChannelFragment.CheckPurchaseTask(SubscriptionChannelActivity.this) {
			@Override
			protected void onPreExecute() {
				mSubscribeButton.setEnabled(false);
			}

			@Override
			protected void onPostExecute(Boolean valid) {
				if (valid) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				mSubscribeButton.setEnabled(true);
			}
		};
		mCheckPurchaseTask.setSubscriptionId(subscriptionId);
		mCheckPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				mChannelId, 4);
	}
	
	/**
	 * Registers this device for the given subscription in the background. The equipment id comes
	 * from NexPlayer only when the client manager has a device client, otherwise null is sent. A
	 * result code of 200 returns RESULT_OK and finishes; any other code shows the server message
	 * as a toast when one is present. A null result does nothing.
	 */
	public void smartDrmRegisterDevice(long subscriptionId) {
		ClientManager clientManager = ClientManager.getInstance();
		if (clientManager == null) {
			return;
		}
		NexPlayer nexPlayer = new NexPlayer();
		DeviceClient deviceClient = clientManager.getDeviceClient();

		String equipmentId = null;
		if(deviceClient != null) {
			equipmentId = nexPlayer.getUniqueID(this);
		}
		Log.i(TAG, "equipment id: " + equipmentId);

		String equipmentName = Utils.getUserAgent();
		String mac = Utils.getLocalMacAddress(SubscriptionChannelActivity.this);

		mSmartDrmRegisterDeviceTask = new SmartDrmRegisterDeviceTask(
				SubscriptionChannelActivity.this) {
			@Override
			protected void onPostExecute(RegisterDeviceResult registerDeviceResult) {
				if (registerDeviceResult == null) {
					return;
				}
				switch (registerDeviceResult.getCode()) {
				case 200:// success
					setResult(Activity.RESULT_OK);
					finish();
					break;
				default:
					String message = registerDeviceResult.getMessage();
					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(SubscriptionChannelActivity.this,
								message, Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		mSmartDrmRegisterDeviceTask.setSubscriptionId(subscriptionId);
		mSmartDrmRegisterDeviceTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, equipmentId, equipmentName, mac);
	}

	public void resendCode() {
		// A new task is built and started only when none exists or the previous one is neither
		// pending nor running, so repeated taps cannot run two resends at once.
		if (mResendCodeTask == null
				|| (mResendCodeTask.getStatus() != AsyncTask.Status.PENDING && mResendCodeTask
						.getStatus() != AsyncTask.Status.RUNNING)) {
			mResendCodeTask = new SignupSecondActivity.ResendCodeTask(
					SubscriptionChannelActivity.this) {
				@Override
				protected void onPreExecute() {
					mGetCodeButton.setEnabled(false);
				}

				@Override
				protected void onPostExecute(Void result) {
					mGetCodeButton.setEnabled(true);
				}
			};
			mResendCodeTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, mPhoneNumber);
		}
	}

	/**
	 * Same single-task guard as resendCode. The verification code is read from the field at tap
	 * time, and a null purchase result only enables the button again.
	 */
	public void subscribeNow() {
		if (mPurchaseTask == null
				|| (mPurchaseTask.getStatus() != AsyncTask.Status.PENDING && mPurchaseTask
						.getStatus() != AsyncTask.Status.RUNNING)) {
			mPurchaseTask = new PurchaseTask(SubscriptionChannelActivity.this) {
				@Override
				protected void onPreExecute() {
					mSubscribeButton.setEnabled(false);
				}

				@Override
				protected void onPostExecute(PurchaseResult purchaseResult) {
					if (purchaseResult == null) {
						mSubscribeButton.setEnabled(true);
					} else {
						checkPurchaseStatus(purchaseResult.getSubscriptionId());
					}
				}
			};
			mPurchaseTask.setVerifyCode(mVerificationEdit.getText()
					.toString());
			// The chosen package item is attached only for the sub channel tab; in every other
			// case the task keeps -1 and uses the plain purchase call.
			if(mSubscribeFrom == 1) {
				mPurchaseTask.setLiveChannelPackageItemId(
						mCurrentLiveChannelPackageItemId);
				Log.i(TAG, "========================");
				Log.i(TAG, "ID: " + mCurrentLiveChannelPackageItemId);
			}
			mPurchaseTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, mChannelId);
		}
	}

	/**
	 * Background purchase call that takes the channel id and an optional day count as parameters.
	 * It returns null, meaning failure, for an empty verification code, no parameters, a missing
	 * ClientManager or any exception from the account service; an exception is also reported
	 * through Utils.toastErrorMessage.
	 */
	public static class PurchaseTask extends AsyncTask<Integer, Void, PurchaseResult> {
		private Activity mActivity = null;
		private String mVCode = null;
		private int liveChannelPackageItemId = -1;

		private PurchaseResult purchaseResult = null;

		public PurchaseTask(Activity activity) {
			mActivity = activity;
		}

		public void setVerifyCode(String vCode) {
			mVCode = vCode;
		}

		public void setLiveChannelPackageItemId(int liveChannelPackageItemId) {
			this.liveChannelPackageItemId = liveChannelPackageItemId;
		}

		@Override
		protected PurchaseResult doInBackground(Integer... params) {
			if (TextUtils.isEmpty(mVCode)) {
				return null;
			}
			if (params.length <= 0) {
				return null;
			}
			// One parameter gives that channel with buyDays 1; two give channel and days. Three or
			// more match neither branch, leaving channel 0 and buyDays 1.
			int channelId = 0;
			int buyDays = 1;
			if (params.length == 1) {
				channelId = params[0];
			} else if (params.length == 2) {
				channelId = params[0];
				buyDays = params[1];
			}

			final ClientManager clientManager = ClientManager.getInstance();
			if (clientManager == null) {
				return null;
			}
			AccountService accountService = clientManager.getAccountService();
			try {
				// -1 selects the overload without a package item id.
				if (liveChannelPackageItemId == -1) {
					purchaseResult = accountService.purchaseChannel(channelId,
							buyDays, mVCode);
				} else {
					purchaseResult = accountService.purchaseChannel(channelId,
							buyDays, mVCode, liveChannelPackageItemId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toastErrorMessage(mActivity, e);
				return null;
			}
			return purchaseResult;
		}
	}

	/**
	 * Background device registration for a subscription; the caller must set the subscription id
	 * before executing, or doInBackground returns null without calling the service.
	 */
	public static class SmartDrmRegisterDeviceTask extends
			AsyncTask<String, Void, RegisterDeviceResult> {
		private Activity mActivity = null;
		/**
		 * -2 marks the subscription id as not yet set.
		 */
		private long mSubscriptionId = -2;

		private RegisterDeviceResult registerDeviceResult = null;

		public SmartDrmRegisterDeviceTask(Activity activity) {
			mActivity = activity;
		}

		public void setSubscriptionId(long subscriptionId) {
			mSubscriptionId = subscriptionId;
		}

		@Override
		protected RegisterDeviceResult doInBackground(String... params) {
			if (mSubscriptionId == -2) {
				return null;
			}
			if (params.length <= 0) {
				return null;
			}
			String equipmentId = null;
			String equipmentName = null;
			String mac = null;
			// Only exactly three parameters, in the order id, name, MAC, are read; any other
			// non-zero count sends all three as null.
			if (params.length == 3) {
				equipmentId = params[0];
				equipmentName = params[1];
				mac = params[2];
			}

			final ClientManager clientManager = ClientManager.getInstance();
			if (clientManager == null) {
				return null;
			}
			AccountService accountService = clientManager.getAccountService();
			try {
				registerDeviceResult = accountService.smartDrmRegisterDevice(mSubscriptionId,
						equipmentId, equipmentName, mac);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toastErrorMessage(mActivity, e);
				return null;
			}
			return registerDeviceResult;
		}
	}

	/**
	 * Keeps the subscribe button enabled only while the code field holds at least one character,
	 * including while a purchase is running.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence chars, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence chars, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable editable) {
			String code = mVerificationEdit.getText().toString();
			if (TextUtils.isEmpty(code)) {
				mSubscribeButton.setEnabled(false);
			} else {
				mSubscribeButton.setEnabled(true);
			}
		}
	};

	/**
	 * Routes taps on the back, get-code, subscribe and price-row views. Price rows use the branch
	 * below.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.get_code:
				resendCode();
				break;
			case R.id.subscribe_now:
				subscribeNow();
				break;
			// Each radio button sits in its own inflated row, so single choice is kept by hand:
			// the row whose radio tag is the tapped view's item is checked and its id recorded,
			// and every other row is unchecked. Tapping the already-selected row keeps it checked.
			case R.id.item_price_layout:
			case R.id.price_check:
				for (int i = 0; i < subChannelLinearLayout.getChildCount(); i++) {
					LiveChannelPackageItem item = (LiveChannelPackageItem) subChannelLinearLayout
							.getChildAt(i).findViewById(R.id.price_check)
							.getTag();
					if (item == (LiveChannelPackageItem) view.getTag()) {
						((RadioButton) subChannelLinearLayout.getChildAt(i)
								.findViewById(R.id.price_check))
								.setChecked(true);
						mCurrentLiveChannelPackageItemId = item.getLiveChannelPackageItemId();
					} else {
						((RadioButton) subChannelLinearLayout.getChildAt(i)
								.findViewById(R.id.price_check))
								.setChecked(false);
					}
				}
				break;
			}
		}
	};
}
