/*
 * Supplies the settings fragment for the main screen: a version line, an upgrade check, a contact
 * page link and a sign-in or sign-out button. onCreateView keeps the host activity in mActivity
 * and wires the buttons through one click listener, and onResume refreshes the version text each
 * time the fragment is shown. Signing out is confirmed by a dialog. It runs the client logout in
 * the background, stops pending image loads, removes the stored token and restarts MainActivity in
 * a fresh task. A recursive cache deletion helper and a task that checks a purchase and fetches
 * its order result sit alongside.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.ContactUsActivity;
import cn.com.lannotro.swiftmedia.android.LoginActivity;
import cn.com.lannotro.swiftmedia.android.MainActivity;
import cn.com.lannotro.swiftmedia.android.live.model.OrderResult;
import cn.com.lannotro.swiftmedia.android.manager.AccountService;
import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;

import java.io.File;

import org.json.JSONObject;

import ph.com.smart.viewstream.R;

public class SmartSettingFragmentFactory extends AbstractFragmentFactory {

	@Override
	public Fragment newFragment() {
		// Each call returns a new fragment instance.
		return new SmartSettingFragment();
	}

	public static class SmartSettingFragment extends Fragment {
		Activity mActivity;
		private View mRootView;
		private CheckOrderTask mCheckOrderTask = null;
		UpgradeCheckTask mUpgradeCheckTask = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// refreshUI, the click handlers and the logout task all use mActivity. onResume comes
			// after onCreateView in the fragment lifecycle, so refreshUI finds it set.
			this.mActivity = this.getActivity();
			this.mRootView = inflater.inflate(R.layout.smart_setting, null);
			// The layout was inflated without a parent, so its XML layout parameters are dropped.
			// These MATCH_PARENT parameters make it fill its container.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mRootView.setLayoutParams(layoutParams);

			setUI();
			return mRootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			this.refreshUI();
		}
		
		public void refreshUI() {
			try {
				PackageInfo pInfo = mActivity.getPackageManager()
						.getPackageInfo(mActivity.getPackageName(), 0);
				String versionName = "" + pInfo.versionName;

				TextView tvVersion = (TextView) mRootView
						.findViewById(R.id.version);
				tvVersion.setText(getResources().getString(
						R.string.version, versionName));
			} catch (Exception ex) {
				// A failed package lookup is only printed, and the version text stays as it was.
				ex.printStackTrace();
			}
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.contact_us: {
					startActivity(new Intent(mActivity,
							ContactUsActivity.class));
					break;
				}
				case R.id.check_upgrade: {

					// A new check starts only when none exists or the last one is neither PENDING
					// nor RUNNING, so taps during a check do not queue more tasks.
					if (mUpgradeCheckTask == null
							|| (mUpgradeCheckTask.getStatus() != AsyncTask.Status.PENDING && (mUpgradeCheckTask
									.getStatus() != AsyncTask.Status.RUNNING))) {
						mUpgradeCheckTask = new UpgradeCheckTask(mActivity,
								true);
						mUpgradeCheckTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
					break;
				}

				case R.id.sign_out_btn: {

					if (Utils.checkNetwork(mActivity)) {
						boolean isLogin = PreferenceManager
								.getDefaultSharedPreferences(mActivity)
								.contains(
										"account_token");

						// A stored "account_token" key leads to the sign-out confirmation. Without
						// it the button opens LoginActivity with start_splash set to 1. CLEAR_TASK
						// with NEW_TASK replaces the current task, so Back does not return here.
						if (isLogin) {
							performLogOut();
						} else {
							Intent intent = new Intent(mActivity,
									LoginActivity.class);
							intent.putExtra(
									"start_splash", 1);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);
						}
					}
					break;
				}
				default:
					break;
				}
			}
		};

		public void setUI() {

			View backBtn = mRootView.findViewById(R.id.back_btn);
			// INVISIBLE rather than GONE keeps the space of the back button and logo in the title
			// bar.
			backBtn.setVisibility(View.INVISIBLE);

			mRootView.findViewById(R.id.title_logo).setVisibility(View.INVISIBLE);
			TextView title = (TextView) mRootView.findViewById(R.id.title);
			title.setText(R.string.setting);

			mRootView.findViewById(R.id.sign_out_btn).setOnClickListener(
					mClickListener);
			mRootView.findViewById(R.id.check_upgrade).setOnClickListener(
					mClickListener);
			mRootView.findViewById(R.id.contact_us).setOnClickListener(
					mClickListener);

			
		}

		public void performLogOut() {
			PureDialog.Builder builder = new PureDialog.Builder(
					mActivity);
			builder.setTitle(R.string.log_out)
					.setMessage(R.string.log_out_hint)
					.setOnCancelListener(null)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final ClientManager clientManager = ClientManager
											.getInstance();
									new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(
												Void... arg0) {
											try {
												UserClient userClient = clientManager
														.getUserClient();
												if (userClient != null) {
													userClient.logout();
												}
												if (clientManager != null) {
													clientManager
															.refreshClient();

												}
												
												// stop pending image loads
												LocalCacheManager lcm = LocalCacheManager.getInstance();
												// The thumbnail, second thumbnail and preview
												// fetchers are each told to exit their tasks early.
												// A missing manager or fetcher is skipped.
												if(lcm != null) {
													ImageFetcher imageFetcher = lcm.getImageThumbFetcher();
													if (imageFetcher != null) {
														imageFetcher.setExitTasksEarly(true);
													}
													
													imageFetcher = lcm.getImageThumbFetcher2();
													if (imageFetcher != null) {
														imageFetcher.setExitTasksEarly(true);
													}
													
													imageFetcher = lcm.getImagePreviewFetcher();
													if (imageFetcher != null) {
														imageFetcher.setExitTasksEarly(true);
													}
												}											
												
											} catch (Exception ex) {
												Log.e("logout", ex.toString());
											}
											return null;
										}

										protected void onPostExecute(
												Void result) {
											// This also runs when the logout call failed, since
											// exceptions above are only logged. Only the token is
											// removed here; then MainActivity starts with
											// start_splash 1 in a new task that clears the old
											// one.
											SharedPreferences preference = PreferenceManager
													.getDefaultSharedPreferences(mActivity);
											preference
													.edit()
													.remove("account_token")
													.commit();

											Intent intent = new Intent(
													mActivity,
													MainActivity.class);
											intent.putExtra(
													"start_splash",
													1);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mActivity.startActivity(intent);
										};
									}.execute();
								}
							});
			builder.setNegativeButton(android.R.string.no, null);

			Dialog dialog = builder.create();
			dialog.show();
		}
		
		/**
		 * A null or empty cache path leaves nothing to delete.
		 */
		public void deleteCache() {
			String cacheDir = Utils.getCachePath(mActivity);
			if (!TextUtils.isEmpty(cacheDir)) {
				deleteFile(new File(cacheDir));
			}
		}
		
		public void deleteFile(File file) {
			// Directories are emptied depth first because File.delete fails on a non-empty
			// directory, and the final delete then removes the directory itself. A path that does
			// not exist is skipped.
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for(int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
				
				file.delete();
			}
		}

		/**
		 * Needs at least two Integer parameters, and both go to checkPurchase. Only when its reply
		 * is JSON with "valid" equal to 1 is checkOrderResult called, with the second parameter.
		 * For params {3, 7}, checkPurchase(3, 7) replying {"valid":1} leads to
		 * checkOrderResult(7). Fewer parameters, no client manager, an empty reply, another valid
		 * value or any exception yield null, and an exception is also passed to
		 * Utils.toastErrorMessage.
		 */
		public static class CheckOrderTask extends
				AsyncTask<Integer, Void, OrderResult> {
			private Activity mActivity;

			public CheckOrderTask(Activity activity) {
				mActivity = activity;
			}

			@Override
			protected OrderResult doInBackground(Integer... params) {
				OrderResult result = null;

				if (params != null && params.length > 1) {
					ClientManager clientManager = ClientManager.getInstance();
					if (clientManager != null) {
						AccountService accountService = clientManager
								.getAccountService();
						try {
							String purchaseResult = accountService
									.checkPurchase(params[0], params[1]);
							if (!TextUtils.isEmpty(purchaseResult)) {
								JSONObject object = new JSONObject(
										purchaseResult);
								if (object.getInt("valid") == 1) {
									result = accountService
											.checkOrderResult(params[1]);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Utils.toastErrorMessage(mActivity, ex);
						}
					}
				}
				return result;
			}
		}
	}
}
