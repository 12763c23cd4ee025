/*
 * Runs the settings screen as an activity, with four parts: a wifi-only checkbox saved to default
 * shared preferences, the app version line (tapping it starts an upgrade check), a cache size line
 * that offers to clear the cache, and a log-out entry. onCreate calls setUI once to wire the
 * views, and one shared click listener dispatches on view id. Log-out asks for confirmation and
 * calls the user client in a background task. It then drops the stored token and account name.
 * Having an "account_token" preference is what counts as being logged in here.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lannotro.swiftmedia.android.manager.ClientManager;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.AsyncTask;
import cn.com.lannotro.swiftmedia.android.utils.Utils;
import cn.com.lannotro.swiftmedia.android.view.PureDialog;
import cn.com.lannotro.swiftmedia.sdk.client.UserClient;

import ph.com.smart.viewstream.R;

public class SettingActivity extends FragmentActivity {

	private static final String TAG = "SettingActivity";
	private TextView mCacheTextView;
	/**
	 * Keeps the last upgrade check so a tap on the version line can tell whether one is still
	 * queued or running.
	 */
	private UpgradeCheckTask mUpgradeCheckTask = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setUI looks up every view by id, so the layout must be set first or those lookups find
		// nothing.
		this.setContentView(R.layout.settings);
		setUI();
	}

	public void setUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting);

		View backBtn = findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(mClickListener);
		findViewById(R.id.title_logo).setVisibility(View.GONE);
		CheckBox cb = (CheckBox) findViewById(R.id.wifi_only);
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The box is checked before the listener is attached, so restoring the saved value does
		// not write it back; a missing key reads as false and leaves the box unchecked.
		if (setting.getBoolean("wifi_only", false)) {
			cb.setChecked(true);
		}

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences setting = PreferenceManager
						.getDefaultSharedPreferences(SettingActivity.this);
				// Each toggle writes the new state with commit, so the stored value matches the
				// box once the callback returns.
				setting.edit()
						.putBoolean("wifi_only",
								isChecked).commit();
			}
		});

		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// Concatenating with an empty string turns a null versionName into the text "null"
			// instead of passing null to the format.
			String versionName = "" + pInfo.versionName;

			TextView tvVersion = (TextView) findViewById(R.id.version);
			tvVersion.setText(this.getResources().getString(
					R.string.version, versionName));
			tvVersion.setOnClickListener(mClickListener);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}

		findViewById(R.id.log_out).setOnClickListener(mClickListener);

		mCacheTextView = (TextView) findViewById(R.id.cached);
		mCacheTextView.setOnClickListener(mClickListener);
		LocalCacheManager lcm = LocalCacheManager.getInstance();
		if (lcm != null) {
			// The size arrives through a callback, so the line shows its layout text until
			// onCompelete formats the byte count with Utils.getDisplaySize. Without a
			// LocalCacheManager instance no size is requested.
			lcm.getCacheSize(new LocalCacheManager.OnGetCacheUsageListener() {				
				@Override
				public void onCompelete(long length) {
					mCacheTextView.setText(SettingActivity.this.getResources().getString(
							R.string.cached, Utils.getDisplaySize(length)));					
				}
			});
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.version:
				// A new check starts only when there is none yet or the previous one is neither
				// PENDING nor RUNNING, so repeated taps during a check do not stack up tasks.
				if (mUpgradeCheckTask == null
						|| (mUpgradeCheckTask.getStatus() != AsyncTask.Status.PENDING && (mUpgradeCheckTask
								.getStatus() != AsyncTask.Status.RUNNING))) {
					mUpgradeCheckTask = new UpgradeCheckTask(
							SettingActivity.this, true);
					mUpgradeCheckTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}
				break;
			case R.id.back_btn: {
				SettingActivity.this.finish();
				break;
			}
			case R.id.log_out: {
				// With no network this branch does nothing further. Otherwise a stored
				// "account_token" key, whatever its value, leads to the confirmation dialog, and a
				// missing key shows a toast.
				if (Utils.checkNetwork(SettingActivity.this)) {
					boolean isLogin = PreferenceManager
							.getDefaultSharedPreferences(SettingActivity.this)
							.contains(
									"account_token");
					if (isLogin) {
						performLogOut();
					} else {
						Toast.makeText(SettingActivity.this, R.string.log_out_invalid, Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
			case R.id.cached: {
				PureDialog.Builder builder = new PureDialog.Builder(
					SettingActivity.this);
				builder.setTitle(R.string.clear_cache_title)
					.setMessage(R.string.clear_cache_message)
					.setOnCancelListener(null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCleanCache();
					}					
					
				}).setNegativeButton(android.R.string.no,
					null);				
				Dialog dialog = builder.create();				
				dialog.show();
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Nothing is removed until the user confirms. A failure in the logout call or the client
	 * refresh is only logged, and onPostExecute still removes the token and account name, so the
	 * device is logged out locally even if the server call failed.
	 */
	public void performLogOut() {		
		PureDialog.Builder builder = new PureDialog.Builder(SettingActivity.this);
        builder.setTitle(R.string.log_out)
	            .setMessage(R.string.log_out_hint)
	            .setOnCancelListener(null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	final ClientManager clientManager = ClientManager.getInstance();
	                	new AsyncTask<Void, Void, Void>() {

	    					@Override
	    					protected Void doInBackground(Void... arg0) {
	    						try {	    							
	    							UserClient userClient = clientManager.getUserClient();
	    							if (userClient != null) {
	    								userClient.logout();
	    							}
	    							if (clientManager != null) {
	    								clientManager.refreshClient();
	    							}
	    						} catch (Exception ex) {
	    							Log.e("logout", ex.toString());
	    						}
	    						return null;
	    					}
	    					
	    					protected void onPostExecute(Void result) {
	    						SharedPreferences preference = PreferenceManager
	    								.getDefaultSharedPreferences(SettingActivity.this);
	    						preference.edit()
	    						.remove("account_token")
	    						.remove("account_name")
	    						.commit();
	    					};

	    				}.execute();
	                }	                
	    });
        
        builder.setNegativeButton(android.R.string.no, null);                       

        Dialog dialog = builder.create();
        dialog.show();
	}
	
	public void onCleanCache() {		
		// The cache line is reset only when LocalCacheManager reports the clear as complete, not
		// when the button is pressed. Without a manager instance nothing is cleared.
		LocalCacheManager lcm = LocalCacheManager.getInstance();
		if (lcm != null) {
			lcm.clearCache(new LocalCacheManager.OnClearCacheListener() {			
				@Override
				public void onCompelete() {
					mCacheTextView.setText(SettingActivity.this.getResources().getString(
							R.string.cached, 0));					
				}
			});
		}
	}
}
