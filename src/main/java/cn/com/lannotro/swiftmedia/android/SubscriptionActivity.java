/*
 * Runs a subscription screen where a signed-in user picks a gold VIP plan, a single VOD item, or
 * one item of a live channel package, asks for an SMS verification code and submits the purchase.
 * onCreate copies the intent extras into fields, setUI builds whichever price layout applies, and
 * the click listener updates the chosen item type or package item id. subscribeNow passes those
 * fields to the nested PurchaseTask, which calls the account service off the UI thread. When VOD
 * is not enabled, a successful purchase is followed by a status check before the activity returns
 * RESULT_OK.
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
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.live.LiveChannelFragment;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackage;
import cn.com.lannotro.swiftmedia.android.live.model.LiveChannelPackageItem;
import cn.com.lannotro.swiftmedia.android.live.model.PurchaseResult;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;

import ph.com.smart.viewstream.R;

/**
 * Subscription UI, allows user to subscribe VOD or VIP.
 * 
 */
public class SubscriptionActivity extends FragmentActivity {

    private static final String TAG = "SubscriptionActivity";
    
    /**
     * Keys for the intent extras read in onCreate; a caller must put its values under these exact
     * keys.
     */
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";
    public static final String ITEM_TITLE = "item_title";
    public static final String VOD_ENABLED = "vod_enabled";
    public static final String CONTENT_PRICE = "content_price";
    public static final String SUBSCRIBE_PAGE = "subscribe_page";
    public static final String POLICY_LIFE_TIME = "policy_life_time";
    public static final String LIVE_CHANNEL_PACKAGE = "live_channel_package";

    /**
     * Results returned by PurchaseTask; a null result is a third outcome, meaning no purchase
     * request was sent at all.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = -1;
    
    /**
     * Content id from the intent; it is cast to int before use and replaced by 1 whenever the item
     * type is 2.
     */
    private long mChannelId = 1;
    /**
     * 2 means gold VIP and 1 means VOD; the radio buttons switch this field between those two
     * values.
     */
    private int mItemType = 2;
    private String mItemTitle = "";
    private boolean mVodEnabled = true;
    private String mPhoneNumber = null;

    /**
     * Kept so resendCode can refuse to start a second request while one is still pending or
     * running.
     */
    private SignupSecondActivity.ResendCodeTask mResendCodeTask = null;

    private Button mGetCodeButton = null;
    private EditText mVerificationEdit = null;
    private Button mSubscribeButton = null;
    private TextView mSubscribeTipsView = null;

    private RadioButton mVipCheckBox = null;
    private RadioButton mVodCheckBox = null;

    /** The async purchase task, must no more than 1 task running at the same time. */
    private PurchaseTask mPurchaseTask = null;
    /** The async check purchase status task */
    private LiveChannelFragment.CheckPurchaseTask mCheckPurchaseTask = null;

    private String mAreaCode = "";
    private Float mPrice = 0.0f;
    private String mSubscribePage = null;
    private int mPolicyLifeTime = -1;
    private LiveChannelPackage mLiveChannelPackage = null;
    
    private LinearLayout mDefaultPriceLayout = null;
    private LinearLayout mNewPriceContainerLayout = null;
    
    /**
     * Package item sent with a purchase; it stays -1 until initNewPriceView preselects the first
     * item, and PurchaseTask treats -1 as a request to use the older purchase call.
     */
    private int mCurrentLiveChannelPackageItemId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription);

        final Intent intent = getIntent();
        // With no intent there are no extras to read, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }

        // These defaults match the field initialisers, so a missing extra leaves a gold VIP
        // purchase on channel 1.
        mChannelId = intent.getLongExtra(ITEM_ID, 1);
        mItemType = intent.getIntExtra(ITEM_TYPE, 2);
        mItemTitle = intent.getStringExtra(ITEM_TITLE);
        mVodEnabled = intent.getBooleanExtra(VOD_ENABLED, true);
        mPrice = intent.getFloatExtra(CONTENT_PRICE, 0.0f);
        mSubscribePage = intent.getStringExtra(SUBSCRIBE_PAGE);
        mPolicyLifeTime = intent.getIntExtra(POLICY_LIFE_TIME, mPolicyLifeTime);
        // A non-null package makes setUI show the package price list instead of the VIP/VOD pair.
        mLiveChannelPackage = (LiveChannelPackage) intent.getParcelableExtra(LIVE_CHANNEL_PACKAGE);

        setUI();
    }

    /** Init UI items. */
    public void setUI() {
        // Check account name
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty token is taken to mean no signed-in account; the account name is then the phone
        // number that receives the code.
        final String token = sp.getString("account_token", "");
        if (!TextUtils.isEmpty(token)) {
            mPhoneNumber = sp.getString("account_name", "");
            // The area code is joined directly to the phone number in the tips, for example "63"
            // plus account name N gives "63N" with no separator.
            mAreaCode = "63";
        } else {
            // If can't get the account name, return to splash UI
            final Intent intent = new Intent(this, LoginActivity.class);
            // This branch returns before any view is looked up, so no listeners are bound and the
            // rest of setUI never runs for a signed-out user.
            intent.putExtra("start_splash", 1);
            startActivity(intent);
            finish();
            return;
        }

        final View backView = findViewById(R.id.back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(mClickListener);

        findViewById(R.id.title_logo).setVisibility(View.INVISIBLE);
        final TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.subscribe);

        mSubscribeTipsView = (TextView) findViewById(R.id.subscription_tips);
        
        mDefaultPriceLayout = (LinearLayout) findViewById(R.id.default_price_layout);
        mNewPriceContainerLayout = (LinearLayout) findViewById(R.id.new_price_layout_container);
        
        // The two layouts are exclusive: exactly one of the default layout and the package
        // container is visible.
        if (mLiveChannelPackage == null) {
            
            mDefaultPriceLayout.setVisibility(View.VISIBLE);
            mNewPriceContainerLayout.setVisibility(View.GONE);
            
            final TextView vipPriceView = (TextView) findViewById(R.id.vod_price);
            // The price is appended as a float string, for example 30.0f shows as "PHP30.0".
            vipPriceView.setText("PHP" + mPrice);

            mVipCheckBox = (RadioButton) findViewById(R.id.vip_check);
            mVodCheckBox = (RadioButton) findViewById(R.id.vod_check);
            
            mVipCheckBox.setOnClickListener(mClickListener);
            mVodCheckBox.setOnClickListener(mClickListener);

            findViewById(R.id.vod_one).setOnClickListener(mClickListener);
            findViewById(R.id.gold_vip).setOnClickListener(mClickListener);
            // Only one of the two rows stays visible, chosen by mVodEnabled, even though both have
            // click listeners.
            if (mVodEnabled) {
                findViewById(R.id.gold_vip).setVisibility(View.GONE);
            } else {
                findViewById(R.id.vod_one).setVisibility(View.GONE);
            }

            // Init the check box
            switch (mItemType) {
                // An item type other than 1 or 2 leaves both radio buttons unchecked and the tips
                // text unset.
                case 2: {
                    mVipCheckBox.setChecked(true);
                    mVodCheckBox.setChecked(false);

                    final String tips = getResources().getString(R.string.subscribe_gvip_tips, mAreaCode
                            + mPhoneNumber);
                    mSubscribeTipsView.setText(Html.fromHtml(tips));
                    break;
                }
                case 1: {
                    mVipCheckBox.setChecked(false);
                    mVodCheckBox.setChecked(true);

                    final String tips = getResources().getString(R.string.subscribe_vod_tips, mItemTitle,
                            mAreaCode + mPhoneNumber);
                    mSubscribeTipsView.setText(Html.fromHtml(tips));
                    break;
                }
            }
        } else {
            mDefaultPriceLayout.setVisibility(View.GONE);
            mNewPriceContainerLayout.setVisibility(View.VISIBLE);
            
            initNewPriceView();
        }
        
        // These views are bound in both layouts, since code request and subscribe work the same
        // way for either price view.
        mGetCodeButton = (Button) findViewById(R.id.get_code);
        mGetCodeButton.setOnClickListener(mClickListener);

        mVerificationEdit = (EditText) findViewById(R.id.verification_code);
        mVerificationEdit.addTextChangedListener(mTextWatcher);

        mSubscribeButton = (Button) findViewById(R.id.subscribe_now);
        mSubscribeButton.setOnClickListener(mClickListener);
        // Starts disabled; the text watcher enables it once a verification code has been typed.
        mSubscribeButton.setEnabled(false);
    }
    
    /**
     * Inflates one price row per package item, with the radio button and the row both tagged with
     * that item, and preselects the first row's item id.
     */
    private void initNewPriceView() {
        if (mLiveChannelPackage != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            
            LiveChannelPackageItem[] packageItems = mLiveChannelPackage.getLiveChannelPackageItems();
            
            for (int i = 0; i < packageItems.length; i++) {
                View itemLayout = inflater.inflate(R.layout.item_price_layout, null);
                
                RadioButton priceCheck = (RadioButton) itemLayout.findViewById(R.id.price_check);
                TextView itemPrice = (TextView) itemLayout.findViewById(R.id.price);
                TextView timeUnit = (TextView) itemLayout.findViewById(R.id.time_unit);
                
                LiveChannelPackageItem packageItem = packageItems[i];
                
                String timeUnitName = packageItem.getTimeUnitName();
                float price = packageItem.getPrice();
                String subcribePage = packageItem.getSubscribePage();
                // This tips string formats the number as "+63 " plus the phone number, unlike the
                // "63" prefix used by the VIP/VOD tips.
                String strResource = this.getResources().getString(R.string.subscribe_tips_live, subcribePage, "+63 " + mPhoneNumber);
                Log.i(TAG, "---------- Package Item -----------");
                Log.i(TAG, "timeUnitName: " + timeUnitName);
                Log.i(TAG, "price: " + price);
                Log.i(TAG, "subcribePage: " + subcribePage);
                Log.i(TAG, "strResource: " + strResource);
                
                // The tips view is set on every pass, so after the loop it shows the text built
                // from the last item's subscribe page.
                mSubscribeTipsView.setText(Html.fromHtml(strResource));
                
                itemPrice.setText(getResources().getString(R.string.price_php, String.valueOf(price)));
                timeUnit.setText(timeUnitName);
                
                // Only index 0 starts checked, so with an empty item array nothing is selected and
                // the item id stays -1.
                if (i == 0) {
                    priceCheck.setChecked(true);
                    mCurrentLiveChannelPackageItemId = packageItem.getLiveChannelPackageItemId();
                } else {
                    priceCheck.setChecked(false);
                }
                
                // Both views get the same item object, which lets the click handler match rows by
                // reference instead of by id.
                itemLayout.setTag(packageItem);
                priceCheck.setTag(packageItem);
                itemLayout.setOnClickListener(mClickListener);
                priceCheck.setOnClickListener(mClickListener);
                
                if (mNewPriceContainerLayout != null) {
                    mNewPriceContainerLayout.addView(itemLayout);
                }
            }
        }
    }

    /**
     * Asks the server whether the current item is now purchased; on true it returns RESULT_OK and
     * closes the screen.
     */
    public void checkPurchaseStatus() {
        mCheckPurchaseTask = new LiveChannelFragment.CheckPurchaseTask(this) {
            @Override
            protected void onPreExecute() {
                mSubscribeButton.setEnabled(false);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Purchase success, mark the result and finish this UI.
                    setResult(RESULT_OK);
                    finish();
                }
                // The button is re-enabled on both outcomes, even when the verification field is
                // empty.
                mSubscribeButton.setEnabled(true);
            }
        };

        // Uses the same channel mapping as subscribeNow, so the check looks at the item that was
        // just bought.
        int channelId = (int) mChannelId;
        if (mItemType == 2) {
            channelId = 1; // Gold vip has only one.
        }
        mCheckPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, mItemType);
    }

    /**
     * Requests a new verification code for the account's phone number, keeping the code button
     * disabled while the request runs.
     */
    public void resendCode() {
        if (mResendCodeTask != null && (mResendCodeTask.getStatus() == AsyncTask.Status.PENDING
                || mResendCodeTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        } else {
            mResendCodeTask = new SignupSecondActivity.ResendCodeTask(this) {
                protected void onPreExecute() {
                    mGetCodeButton.setEnabled(false);
                };

                protected void onPostExecute(Void v) {
                    mGetCodeButton.setEnabled(true);
                };
            };
            mResendCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhoneNumber);
        }
    }
    
    /**
     * Starts a purchase with the typed code unless one is already pending or running, so repeated
     * taps send at most one request at a time.
     */
    public void subscribeNow() {
        if (mPurchaseTask != null && (mPurchaseTask.getStatus() == AsyncTask.Status.PENDING
                || mPurchaseTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        } else {
            mPurchaseTask = new PurchaseTask(this) {
                @Override
                protected void onPreExecute() {
                    mSubscribeButton.setEnabled(false);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Null means doInBackground returned before calling the server, for example
                    // because the code was empty or no client was available.
                    if (result == null) {
                        mSubscribeButton.setEnabled(true);
                        return; // purchase failed, stays on current page
                    }
                    switch (result) {
                    case SUCCESS:
                        // Purchase success, mark the result and finish this UI.
                        if (mVodEnabled) {
                            mSubscribeButton.setEnabled(true);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Not contains vod, need to wait for purchase status changed.
                            checkPurchaseStatus();
                        }
                        break;
    
                    // FAILED lands here after the error has been shown as a toast; the user can
                    // retry with the same or a new code.
                    default:
                        mSubscribeButton.setEnabled(true);
                        break;
                    }
                }
            };

            // The code is read when the button is tapped, not when the task runs.
            mPurchaseTask.setVerifyCode(mVerificationEdit.getText().toString());

            int channelId = (int) mChannelId;

            if (mItemType == 2) {
                channelId = 1; // Gold vip has only one.
            }
            
            // New structure for live channel
            if (mLiveChannelPackage != null) {
                // In package mode the item id is added, while the channel id and item type are
                // still sent with it.
                mPurchaseTask.setLiveChannelPackageItemId(mCurrentLiveChannelPackageItemId);
                Log.i(TAG, "========================");
                Log.i(TAG, "ID: " + mCurrentLiveChannelPackageItemId);
            }
            
            // Only two parameters are passed, so doInBackground keeps its default life time of 1.
            mPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, mItemType);
        }
    }
    
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than the Editable argument; both hold the same text at this
            // point, so an empty code disables the button.
            final String vCode = mVerificationEdit.getText().toString();
            if (TextUtils.isEmpty(vCode)) {
                mSubscribeButton.setEnabled(false);
            } else {
                mSubscribeButton.setEnabled(true);
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves every clickable view, and the view id selects the action.
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;

                case R.id.gold_vip:
                case R.id.vip_check: {
                    // The radio buttons are checked and unchecked by hand so that exactly one of
                    // them shows as selected.
                    mItemType = 2;
                    mVodCheckBox.setChecked(false);
                    mVipCheckBox.setChecked(true);

                    final String tips = getResources().getString(R.string.subscribe_gvip_tips, mAreaCode + mPhoneNumber);
                    mSubscribeTipsView.setText(Html.fromHtml(tips));
                    break;
                }

                case R.id.vod_one:
                case R.id.vod_check: {
                    mItemType = 1;
                    mVipCheckBox.setChecked(false);
                    mVodCheckBox.setChecked(true);

                    final String tips = getResources().getString(R.string.subscribe_vod_tips, mItemTitle,
                            mAreaCode + mPhoneNumber);
                    mSubscribeTipsView.setText(Html.fromHtml(tips));
                    break;
                }

                case R.id.get_code: {
                    resendCode();
                    break;
                }

                case R.id.subscribe_now: {
                    subscribeNow();
                    break;
                }
                
                case R.id.item_price_layout:
                case R.id.price_check: {
                    // Walks every price row and checks only the one whose tag is the clicked item;
                    // each other row is unchecked.
                    for (int i = 0; i < mNewPriceContainerLayout.getChildCount(); i++) {
                        View priceItemLayout = mNewPriceContainerLayout.getChildAt(i);
                        RadioButton priceCheck = (RadioButton) priceItemLayout.findViewById(R.id.price_check);
                        LiveChannelPackageItem packageItem = (LiveChannelPackageItem) priceCheck.getTag();
                        // Reference comparison works because initNewPriceView gave the row and its
                        // radio button the same item object.
                        if (packageItem == (LiveChannelPackageItem) v.getTag()) {
                            RadioButton layoutPriceCheck = (RadioButton) mNewPriceContainerLayout.getChildAt(i).findViewById(R.id.price_check);
                            layoutPriceCheck.setChecked(true);
                            mCurrentLiveChannelPackageItemId = packageItem.getLiveChannelPackageItemId();
                        } else {
                            RadioButton layoutPriceCheck = (RadioButton) mNewPriceContainerLayout.getChildAt(i).findViewById(R.id.price_check);
                            layoutPriceCheck.setChecked(false);
                        }
                    }
                }

                default:
                    break;
            }
        }
    };

    /**
     * Background purchase call; parameters are channel id, item type and an optional third life
     * time value, and the result is SUCCESS, FAILED or null.
     */
    public static class PurchaseTask extends AsyncTask<Integer, Void, Integer> {

        private String mVCode;
        /**
         * Used only to show a toast when the purchase call throws.
         */
        private Activity mActivity;
        private int liveChannelPackageItemId = -1;
        private PurchaseResult purchaseResult = null;

        public PurchaseTask(Activity activity) {
            mActivity = activity;
        }

        public void setVerifyCode(String vCode) {
            mVCode = vCode;
        }

        public void setLiveChannelPackageItemId(int itemId) {
            liveChannelPackageItemId = itemId;
        }

        @Override
        protected Integer doInBackground(Integer... param) {
            // An empty code or no parameters skips the server call entirely and returns null.
            if (TextUtils.isEmpty(mVCode) || (param.length <= 0)) {
                return null;
            }

            int channelId = 0;
            int itemType = 1;
            int lifeTime = 1;

            // A single parameter cannot carry both channel id and item type, so it is rejected the
            // same way.
            if (param.length == 1) {
                return null;
            } else if (param.length == 2) {
                channelId = param[0];
                itemType = param[1];
            }

            if (param.length == 3) {
                channelId = param[0];
                itemType = param[1];
                lifeTime = param[2];
            } 
            
            // Without a client manager there is no account service to call.
            final ClientManager client = ClientManager.getInstance();
            if (client == null) {
                return null;
            }

            final AccountService accountService = client.getAccountService();

            try {
                // -1 is the default, so only a task that was given a package item id uses the
                // package variant of purchaseChannel.
                if (liveChannelPackageItemId == -1) {
                    // Old structure of purchase
                    accountService.purchaseChannel(channelId, itemType, lifeTime, mVCode);
                } else {
                    // New structure of purchase
                    accountService.purchaseChannel(channelId, itemType, lifeTime, mVCode, liveChannelPackageItemId);
                }
                // SUCCESS is the value that onPostExecute takes as a purchase.
                return SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from either call is shown to the user and turned into FAILED
                // rather than crashing the task.
                Utils.toastErrorMessage(mActivity, e);
            }
            return FAILED;
        }
    }
}
