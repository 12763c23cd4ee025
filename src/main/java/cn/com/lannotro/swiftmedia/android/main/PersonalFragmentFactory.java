/*
 * Supplies the personal-center fragment and a task that loads a membership image. The fragment
 * shows the stored account name and sends each entry tap to its screen. Every entry except
 * settings requires the "account_token" preference, and otherwise opens login through the host
 * activity. refreshUI runs on each resume so a change in sign-in shows on return. ViewProfileTask
 * fetches the profile off the main thread, downloads the membership thumbnail and places it in a
 * view given by setVipView.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lannotro.commons.http.HttpClientException;
import cn.com.lannotro.swiftmedia.android.ForgotPasswordActivity;
import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.MainActivity;
import cn.com.lannotro.swiftmedia.android.MySubscriptionActivity;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;
import cn.com.lannotro.swiftmedia.sdk.model.Customer;
import cn.com.lannotro.swiftmedia.sdk.model.CustomerMembership;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ph.com.smart.viewstream.R;

public class PersonalFragmentFactory extends AbstractFragmentFactory {
	@Override
	public Fragment newFragment() {
		// Each call returns a new fragment instance.
		return new PersonalFragment();
	}

	public static class PersonalFragment extends Fragment {
		private View mRootView;
		private ImageView mVipPlanView;
		/**
		 * Captured in onCreateView; the listeners use it to read preferences and start screens.
		 */
		Activity mActivity;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mActivity = getActivity();
			// The layout is inflated without a parent, so layout params are set afterwards to fill
			// both directions.
			mRootView = (LinearLayout) inflater.inflate(R.layout.personal, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mRootView.setLayoutParams(layoutParams);
			setUI();
			return mRootView;
		}
		@Override
		public void onResume() {
			super.onResume();
			// Rerun on every resume so the name and the login listener reflect a sign-in made in
			// another screen.
			refreshUI();
		}

		public void refreshUI(){
			ImageView userImageView = (ImageView) mRootView.findViewById(R.id.account_thumb);
			String accountName = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("account_name", "");
			TextView textView = (TextView)mRootView.findViewById(R.id.account_name);
			// No stored token (or name) means signed out, as for the entries below. Tapping the name
			// opens login with request code 1, and the result goes to the host activity, not this
			// fragment.
			if(TextUtils.isEmpty(accountName) || !PreferenceManager.getDefaultSharedPreferences(mActivity).contains("account_token")){
				textView.setText(R.string.account_name_default);
				mRootView.findViewById(R.id.account_name_p).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.startActivityForResult(new Intent(mActivity, LoginActivity.class), MainActivity.START_ACTIVITY_FOR_LOGIN);
					}
				});
			}else{
				// When signed in, the stored name is shown after the fixed prefix "63", and the
				// click listener is removed so tapping the name does nothing.
				textView.setText("63" + accountName);
				mRootView.findViewById(R.id.account_name_p).setOnClickListener(null);
			}
			setVIPPlan();
		}

		public void setVIPPlan(){
		}

		public void setUI() {
			View settingView = mRootView.findViewById(R.id.setting_btn);
			settingView.setVisibility(View.VISIBLE);
			settingView.setOnClickListener(mClickListener);
			mRootView.findViewById(R.id.change_psw).setOnClickListener(mClickListener);
			mRootView.findViewById(R.id.member_ship_p).setOnClickListener(mClickListener);
			mRootView.findViewById(R.id.my_transaction_p).setOnClickListener(mClickListener);
			mRootView.findViewById(R.id.my_watch_list_p).setOnClickListener(mClickListener);
			mRootView.findViewById(R.id.my_favorite_p).setOnClickListener(mClickListener);
			mRootView.findViewById(R.id.device_manager_p).setOnClickListener(mClickListener);
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Settings opens whether or not the user is signed in.
				if(id == R.id.setting_btn) {
					mActivity.startActivity(new Intent(mActivity, SmartSettingActivity.class));
				}else {
					// Sign-in is judged by the "account_token" key.
					boolean isLogin =  PreferenceManager.getDefaultSharedPreferences(mActivity).contains("account_token");
					if(!isLogin){
						Intent intent = new Intent(mActivity, LoginActivity.class);
						mActivity.startActivityForResult(intent, MainActivity.START_ACTIVITY_FOR_LOGIN);
					}else {
						switch (id) {
						case R.id.member_ship_p:
							mActivity.startActivity(new Intent(mActivity, MySubscriptionActivity.class));
							break;
						case R.id.my_transaction_p:
							mActivity.startActivity(new Intent(mActivity, TransactionListActivity.class));
							break;
						case R.id.my_watch_list_p:
							mActivity.startActivity(new Intent(mActivity, WatchListActivity.class));
							break;
						case R.id.my_favorite_p:
							mActivity.startActivity(new Intent(mActivity, FavoriteListActivity.class));
							break;
						case R.id.device_manager_p:
							mActivity.startActivity(new Intent(mActivity, DeviceManagerActivity.class));
							break;
						case R.id.change_psw:
							Intent changePswIntent = new Intent(mActivity, ForgotPasswordActivity.class);
							// Password change reuses the forgot-password screen and passes the
							// stored account name as its phone number, or "" if none is stored.
							changePswIntent.putExtra(ForgotPasswordActivity.PHONE_NUMBER, PreferenceManager.getDefaultSharedPreferences(mActivity).getString("account_name", ""));
							mActivity.startActivity(changePswIntent);
							break;
						}
					}
				}
			}
		};
	}

	/**
	 * Loads the profile's membership thumbnail in the background and shows it on the main thread.
	 */
	public static class ViewProfileTask extends AsyncTask<Void, Void, Void> {
		private static final String TAG = "ViewProfileTask";
		private Activity mActivity;
		private ImageView mVipView = null;
		private Bitmap mVipBitmap = null;

		public ViewProfileTask(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Must be called before the task finishes, because onPostExecute reads the view only once.
		 */
		public void setVipView(ImageView vipView) {
			mVipView = vipView;
		}

		@Override
		protected Void doInBackground(Void... arg) {

			ClientManager clientManager = ClientManager.getInstance();

			if (clientManager != null) {
				UserClient uc = clientManager.getUserClient();
				if (uc != null) {
					try {
						Customer customer = uc.viewProfile();
						if (customer != null) {
							CustomerMembership customerMembership = customer.getMembership();
							if (customerMembership != null) {
								String thumbPath = customerMembership.getThumbnailPath();
								if (!TextUtils.isEmpty(thumbPath)) {
									// The try-with-resources closes the stream, then the finally
									// block disconnects the connection even if reading fails.
									URL aURL = new URL(thumbPath);
									HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
									try (InputStream in = conn.getInputStream()) {
										// decodeStream returns null for data it cannot decode, and
										// onPostExecute then leaves the view unchanged.
										mVipBitmap = BitmapFactory.decodeStream(in);
									} finally {
										conn.disconnect();
									}
								}
							}
						}
					} catch (HttpClientException e) {
						// Client errors are logged with their status code; other failures, such as
						// a malformed URL or an I/O error, fall to the next handler. In both cases
						// the task ends without a bitmap.
						Log.e(TAG, " error:" + e.toString() + " error code:" + e.getStatusCode());
					} catch (Exception e) {
						Log.e(TAG, "error : " + e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mVipView != null && mVipBitmap != null) {
				mVipView.setImageBitmap(mVipBitmap);
			}
		}
	}
}
